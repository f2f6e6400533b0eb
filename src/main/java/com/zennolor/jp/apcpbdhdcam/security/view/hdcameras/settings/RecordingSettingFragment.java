package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the recording settings view
 */

public class RecordingSettingFragment extends BaseSettingFragment implements DialogInterface.OnClickListener {

    private LinearLayout overwriteLayout;
    private LinearLayout sdCardLayout;
    private LinearLayout formatSdCardLayout;
    private TextView recordingDeviceText;
    private ToggleButton overwriteSwitch;
    private int overwriteRecording = 0;
    private TextView capacityText;
    private TextView totalFileText;
    private TextView sdErrorText;
    private ProgressBar capacityProgressBar;
    private LinearLayout recordTypeLayout;
    private View overwriteDivider;
    private View recordDivider;
    private JSONObject cameraInfo;
    private int muteRecordingState;

    private ToggleButton recordingSwitch;
    private boolean dropboxLinked;
    private String digaLicenseFlag = null;
    private View timeStampDivider;
    private View digaDivider;
    private View dropboxDivider;
    private LinearLayout digaLayout;
    private LinearLayout dropboxLayout;
    private LinearLayout recordingWithSoundLayout;
    private View recordingSoundLayout;
    private View formatSdCardDivider;

    AlertDialog.Builder formatDialogBuilder;
    ProgressBar formatProgressBar;
    AlertDialog formatDialog;
    private JSONObject recordingInfo;

    private int sdMaxCapacity;
    private int sdRemainingCapacity;
    private int totalRecordNum;
    /**
     * Format progress runs from 0 to formatProgressMax, so the dialog opens at 60 of 120 (half
     * full), and each pending status notification adds 10.
     */
    private int formatProgress = 60;
    private int formatProgressMax = 60 * 2;
    /**
     * Counts format status notifications that report a non-zero result. Starting at 1, five of
     * them move the bar from 60 to 110, and the sixth ends the format as finished.
     */
    public int formatPollCount = 1;
    // sdStatus value for an SD card error
    private static final int SD_CARD_ERROR = 3;

    private SingleChoiceDialog2 recordTypeSettingDialog;
    private int recordingDeviceIndex = 0;
    //Corresponding to value sent to API
    private int recordingDevice = 0;
    private String[] recordingDeviceNames;

    /**
     * Creates a new instance of the recording setting fragment
     *
     * @return The new recording setting fragment
     */
    public static RecordingSettingFragment newInstance() {
        Bundle args = new Bundle();
        RecordingSettingFragment fragment = new RecordingSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fires 30 seconds after startFormat unless a format result or a failed 30422 response removes
     * it first. It closes the progress dialog, clears the debug flag and reports through
     * onFormatFinished.
     */
    private Runnable formatTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            CameraLogger.logTrace("execute sendHttpRequestGetInfo");
            formatDialog.dismiss();
            settingsStore.setJDebug(false);
            onFormatFinished();
        }
    };

    /**
     * Called when the formatting of the SD card has finished.
     * Shows a completed message on success, otherwise the failure dialog.
     */
    private void onFormatFinished() {
        // The toast or the failure dialog depends only on isConnected2, not on whether success,
        // the timeout or the polling limit led here.
        if (settingsStore.isConnected2()) {
            handleRemoteLoginFailure(R.string.hdcameras_completed);
        } else {
            showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA248_FORMAT_SDCARD_FAIL));
        }
    }

    /**
     * Posts a timeout handler to the message queue and sends the request
     * that starts formatting the SD card.
     */
    private void startFormat() {
        // Posted before the request is sent, so every failure path for 30422 has a pending timeout
        // to remove. 30000 ms is the longest the dialog stays up without a result.
        handler.postDelayed(formatTimeoutRunnable, 30000L);
        // formatProgressBar is created in showFormatProgressDialog, which must run before this.
        formatProgressBar.setProgress(60);
        connectBaseUnit(30422);
    }

    /**
     * Shows the SD card progress dialog while it is being formatted
     */
    private void showFormatProgressDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.hdcameras_setting_camera_format_sd_card, null);
        formatProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_format_sd_card);
        formatProgressBar.setMax(formatProgressMax);
        formatProgressBar.setProgress(formatProgress);
        formatDialogBuilder.setView(view);
        // The user cannot dismiss the dialog. Only a format result, a failed 30422 response, the
        // polling limit or the timeout closes it.
        formatDialogBuilder.setCancelable(false);
        formatDialog = formatDialogBuilder.create();
        formatDialog.show();
    }

    /**
     * Checks the cached record status of the current camera
     *
     * @return true if the record status is 4 (24h recording), otherwise false
     */
    private boolean isRecording24h() {
        try{
            // If no camera is found, the call below throws a non-JSON exception. The outer
            // Throwable catch turns that into false.
            CameraInfo baseUnitInfo = settingsStore.findCameraByIndex(settingsStore.getBaseVianaId(), settingsStore.getInUseCameraNo());
            int responseRecordSchedule;
            try {
                // A missing recordStatus counts as 0, so it is not treated as 24h recording.
                responseRecordSchedule = (baseUnitInfo.has("recordStatus")) ? baseUnitInfo.getInt("recordStatus") : 0;
                return (responseRecordSchedule == 4);
            } catch (JSONException e) {
                e.printStackTrace();
                CameraLogger.logInfo("isRecording24h get Data null");
                return false;
            }
        }catch (Throwable e){
            return false;
        }

    }

    /**
     * Builds a notice dialog about overwrite recording and sends the
     * overwrite recording request when the dialog is dismissed
     */
    private void showOverwriteConfirmDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hdcameras_notice)
                .setMessage(R.string.hdcameras_notice_overwrite_record_24h)
                .setPositiveButton(R.string.hdcameras_ok, this)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestOverwriteRecording(overwriteRecording);
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Sends a websocket request that toggles the mute recording setting
     * of the camera in use.
     * {"cameraNo":X,"Recording":{"isMuteRecording":m}}
     */
    private void requestSetMuteRecording() {

        // Any cached value other than 1, including the 0 default, is sent as 1 (mute).
        JSONObject cameraObj = new JSONObject();
        JSONObject dataSubObj = new JSONObject();
        // change to another state
        // if state is mute, change to allow recording
        int setValue = (muteRecordingState == 1) ? 0 : 1;

        try {
            cameraObj.put("cameraNo", settingsStore.getInUseCameraNo());
            dataSubObj.put("isMuteRecording", setValue);
            cameraObj.put("Recording", dataSubObj);
            sendRequest(30401, cameraObj);
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.reportError(1, "Request error. :, Request 30401. ");
        }
    }

    /**
     * Reads the cached camera settings for the mute recording value.
     *
     * @return int The Recording.isMuteRecording value, 1 if it can't be read.
     */
    private int getMuteRecordingFromCache() {
        // Also replaces the cameraInfo field with the freshly loaded cache copy.
        cameraInfo = settingsStore.loadCameraSettings(settingsStore.getBaseVianaId(), settingsStore.getInUseCameraNo());
        if (cameraInfo != null) {
            try {
                // A missing isMuteRecording reads as 0 (recording allowed). A missing Recording
                // object throws and reads as 1.
                return cameraInfo.getJSONObject("Recording").optInt("isMuteRecording");
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
                return 1;
            }
        } else {
            viewController.reportError(1, "Cache null.");
            return 1;
        }
    }

    /**
     * Updates the views from the cached recording settings
     */

    private void refreshRecordingState() {
        muteRecordingState = getMuteRecordingFromCache();
        if(formatProgressBar != null){
            formatProgressBar.setProgress(formatProgress);
        }

        // Checked means mute state 0. A failed cache read returns 1, so the switch shows off.
        recordingSwitch.setChecked(muteRecordingState == 0);

        try {
            recordingInfo = settingsStore.readBaseSettingsJson(settingsStore.getBaseVianaId());
            // With no base cache the SD views stay as they are until onStringChanged for this base
            // unit calls this method again.
            if (recordingInfo == null) {
                showPleaseWait();
            } else {
                JSONObject record = recordingInfo.getJSONObject("Recording");
                updateSdStatus(record);
            }
        }catch (JSONException e){
            CameraLogger.logErrorTrace(e.getMessage());
        }

        // recordDivider is made visible only where onCreateView shows the record type row, so the
        // device name is refreshed only for that row.
        if (recordDivider.getVisibility() == View.VISIBLE) {
            int  recordingDevice=getRecordingDeviceFromCache();
            recordingDeviceNames = settingActivity.getResources().getStringArray(R.array.hdcameras_recording_device);
            recordingDeviceText.setText(recordingDeviceNames[recordingDevice]);
        }
    }

    /**
     * Sets the capacity text info on the capacity progress bar.
     * If the maximum SD card capacity is negative OR the
     * remaining SD card capacity is negative OR the remaining
     * SD card capacity is greater than the maximum SD card capacity,
     * then return without setting any of the values
     */
    private void updateCapacityView() {
        // Bailing out leaves the capacity views in their previous visibility. Remaining equal to
        // max (nothing used) passes the check.
        if((sdMaxCapacity < 0) || (sdRemainingCapacity < 0) ||( sdRemainingCapacity > sdMaxCapacity)){
            return;
        }

        capacityText.setVisibility(View.VISIBLE);
        capacityProgressBar.setVisibility(View.VISIBLE);

        // Example: max 4194304 and remaining 1048576 give used 3145728, shown as "3GB/4GB".
        String msg = String.format("%1$sGB/%2$sGB", formatGigabytes(bytesToGigabytes(getUsedCapacity())), formatGigabytes(bytesToGigabytes(sdMaxCapacity)));
        capacityText.setText(msg);
        capacityProgressBar.setProgress(getCapacityProgress());
    }

    /**
     * Sets the text indicating how many files remain on the SD card
     * If the total number of records is negative or greater than the
     * max file setting, then do nothing
     */
    private void updateFileCountView() {
        // 65535 is also the divisor in getCapacityProgress, so the file count progress stays
        // within 0 to 100.
        if((totalRecordNum < 0) || (totalRecordNum > 65535)){
            return;
        }

        totalFileText.setVisibility(View.VISIBLE);
        String msg = String.format(getString(R.string.hdcameras_remain_file), String.valueOf(totalRecordNum));
        totalFileText.setText(msg);
    }

    /**
     * Gets the used capacity of the SD card
     *
     * @return (max - remaining) capacity
     */
    private int getUsedCapacity() {
        return sdMaxCapacity - sdRemainingCapacity;
    }

    /**
     * Gets the larger of the percent capacity used and the percent
     * file count of the currently recorded files
     *
     * @return the bigger number between the usage progress(calc 2 percentage)
     * for usage and file counts (ex: if counts were at 25% recorded, and
     * the sd capacity was at 70%, it would return 70).
     */
    private int getCapacityProgress() {
        // Zero only when sdMaxCapacity is 0. This skips the division by zero and reports 0.
        if( bytesToGigabytes(sdMaxCapacity) != 0){
            // Integer division, e.g. 16384 files give 1638400 / 65535 = 25.
            int fileCountProgress = (100 * totalRecordNum) / 65535;
            // The 1048576 divisor cancels in this ratio. Example: used 3145728 of 4194304 gives
            // 75.
            int usageProgress = (int) (100 * bytesToGigabytes(getUsedCapacity()) / bytesToGigabytes(sdMaxCapacity));

            // With the numbers above this returns 75, not 25.
            return fileCountProgress > usageProgress ? fileCountProgress : usageProgress;
        }
        return 0;
    }

    /**
     * Shows Diga license dialog
     */
    private void showDigaLicenseDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hdcameras_diga_license_title)
                .setMessage(R.string.hdcameras_diga_license_message)
                .setPositiveButton(R.string.hdcameras_diga_license_consent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving that consent key as True/'1'
                        saveDigaLicenseConsent(true);
                        digaLicenseFlag = "1";
                        // After consent the DIGA screen opens directly. Touching outside closes
                        // the dialog without saving consent.
                        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA);
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private int getRecordingDeviceFromCache() {
        recordingInfo = settingsStore.readBaseSettingsJson(settingsStore.getBaseVianaId());
        if (recordingInfo != null) {
            try {
                // A missing recordingDevice reads as 0. A missing Recording object or base cache
                // also yields 0.
                return recordingInfo.getJSONObject("Recording").optInt("recordingDevice", 0);
            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
                return 0;
            }
        } else {
            viewController.reportError(1, "Cache null.");
            return 0;
        }

    }

    /**
     * Sends a websocket request that sets the overwrite recording and
     * recording device of the camera in use.
     */
    private void requestSetOverwriteRecording() {
        // Sends the cached overwriteRecording unchanged together with the new device in one
        // request. The recordingDevice key in the response is what hasRecordingDeviceSetting looks
        // for.
        JSONObject cameraObj = new JSONObject();
        JSONObject recordType = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            cameraObj.put("cameraNo", settingsStore.getInUseCameraNo());
            recordType.put("overwriteRecording", overwriteRecording);
            recordType.put("recordingDevice", recordingDevice);
            data.put("Recording", recordType);
            cameraObj.put("data30402", data);
            sendRequest(30401, cameraObj);
            showPleaseWait();
        } catch (JSONException e) {
             CameraLogger.logErrorTrace(e.getMessage());
             viewController.reportError(1, "Request error. :, Request 30401. ");
         }
    }

    /**
     * Sends a websocket request that toggles the overwrite recording
     * setting of the camera in use.
     *
     * @param mOverwriteRecording the current overwrite recording value
     */
    private void requestOverwriteRecording(int mOverwriteRecording) {
        // Sends the opposite of the given value: 0 becomes 1, anything else becomes 0.
        int confirmOverwriteRecording = (mOverwriteRecording == 0) ? 1 : 0;
        JSONObject cameraObj = new JSONObject();
        JSONObject data30402 = new JSONObject();
        JSONObject recording = new JSONObject();

        try {
            cameraObj.put("cameraNo", settingsStore.getInUseCameraNo());
            recording.put("overwriteRecording", confirmOverwriteRecording);
            data30402.put("Recording", recording);
            cameraObj.put("data30402", data30402);
            sendRequest(30401, cameraObj);
            showPleaseWait();
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            viewController.reportError(1, "Request error. :, Request 30401. ");
        }
    }
    /**
     * Converts a capacity value into gigabytes by dividing it by 1048576.
     *
     * @param bytes the size to be converted to a GB value.
     * @return the size in GB
     */
    private static double bytesToGigabytes(int bytes) {
        // Divided as a double so fractions are kept, e.g. 1572864 gives 1.5.
        return bytes / 1048576.00;
    }

    /**
     * Converts a double value into a 2 decimal place formatted string and replaces
     * the comma with a period.
     *
     * @param input the double value to be converted to a formatted string.
     * @return the formatted string
     */
    private static String formatGigabytes(double input) {
        // "#.##" prints up to two decimals and drops trailing zeros: 1.5 gives "1.5", 3.0 gives
        // "3". DecimalFormat rounds HALF_EVEN by default.
        DecimalFormat df = new DecimalFormat("#.##");
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        // Forcing '.' keeps output like "1.5" in locales whose decimal separator is a comma.
        decimalFormatSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(decimalFormatSymbols);
        return df.format(input);
    }

    /**
     * convert recording device
     *
     * @param index for combo box recording device
     * @return value for recording device
     */
    private int toRecordingDeviceValue(int index){
        // Identity for 0 to 2. Any other index is sent as device 0.
        switch (index){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Identity for 0 to 2. Any other cached value selects index 0.
     */
    private int toRecordingDeviceIndex(int value) {
        switch (value) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Reads the drop box linked setting from the cache.
     *
     * @param baseUnitId - Id of the base unit to read drop box setting for.
     */
    private void loadDropboxLinked(final String baseUnitId) {

        final JSONObject data = settingsStore.findCameraByIndex(baseUnitId, settingsStore.getInUseCameraNo());
        // On a cache miss dropboxLinked keeps its previous value (false at first) until onTagEvent
        // reloads it.
        if (data == null) {
            showPleaseWait();
            return;
        }

        // A missing "dropbox" key reads as false, which opens the not-linked account screen.
        dropboxLinked = data.optBoolean("dropbox");
    }

    public boolean isProcessing() {
        CameraInfo cameraInfo = settingsStore.findCameraByIndex(settingsStore.getBaseVianaId(), settingsStore.getInUseCameraNo());
        if (cameraInfo == null) {
            // An unknown camera returns true, so the DIGA row shows the license dialog.
            return true;
        }
        return !cameraInfo.isDigaRegistered();
    }

    public boolean isSdCardReady() {

        int sdStatus = 0;
        // read SD card cache data
        recordingInfo = settingsStore.readBaseSettingsJson(settingsStore.getBaseVianaId());
        if (recordingInfo != null) {
            try {
                // A missing cache, Recording object or sdStatus all count as ready. Only sdStatus
                // 3 makes this false.
                sdStatus = recordingInfo.getJSONObject("Recording").optInt("sdStatus", 0);

            } catch (JSONException e) {
                CameraLogger.logErrorTrace(e.getMessage());
            }
        }
        // return true for normal SD card
        return (sdStatus != SD_CARD_ERROR);
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_SETTING;
    }



    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onWebSocketResult(WebSocketMessage messageObj, int result) {
        CameraLogger.logTrace("Hdcam18 log start at notifyWebSocketCallback() func");
        int requestCode = messageObj.getRequestCode();
        // A 30422 result of 0 does nothing here. Progress comes from 31215 notifications handled
        // in onWebSocketError.
        if (requestCode == 30422) {
            if (result != 0) {
                // format request failed, stop the format timeout callback and remove the progress dialog.
                handler.removeCallbacks(formatTimeoutRunnable);
                formatDialog.dismiss();
                HdcamerasDialogFactory dialog = null;
                // Result 731 selects the DIA251 dialog. Any other non-zero result selects DIA248.
                if (result == 731) {
                    dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA251_ERROR_FORMAT_SDCARD_RECORDING_PLAYING);
                } else {
                    dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA248_FORMAT_SDCARD_FAIL);
                }
                showDialog(dialog);
            }
        } else if (requestCode == 30401) {
            dismissProgressDialog();
            // success
            if (result == 0) {
                // Shown only when the response echoes recordingDevice (sent by
                // requestSetOverwriteRecording), the cached sdStatus is 3, and the cached device
                // is not 1.
                if (hasRecordingDeviceSetting(messageObj.getResponseData()) && !isSdCardReady()) {
                    if(getRecordingDeviceFromCache() !=1){
                        showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA228_SDCARD_NOT_INSERTED));
                    }
                }
            } else {
                // handle response data error
                checkResponse(messageObj);
            }

        } else {
            CameraLogger.logTrace("Invalid case.");
            return;
        }
    }

    @Override
    protected void onStringChanged(String baseId) {
        super.onStringChanged(baseId);
        String curBaseId = settingsStore.getBaseVianaId();
        // Events for other base units are ignored.
        if (TextUtils.equals(curBaseId, baseId)) {
            dismissProgressDialog();
            refreshRecordingState();
        }
    }

    @Override
    protected void onStringIntChanged(String baseId, int cameraNo) {
        super.onStringIntChanged(baseId, cameraNo);
        String curBaseId = settingsStore.getBaseVianaId();
        int currCameraNo = settingsStore.getInUseCameraNo();
        // Both the base unit and the camera in use must match.
        if (TextUtils.equals(curBaseId, baseId) && currCameraNo == cameraNo) {
            dismissProgressDialog();
            refreshRecordingState();
        }
    }

    /**
     *
     * @param dataObject the JSONObject of websocket returned content
     * @return Exist RecordingDevice
     */
    public boolean hasRecordingDeviceSetting(JSONObject dataObject) {
        // optJSONObject yields null for absent keys, so a missing structure gives false instead of
        // throwing.
        JSONObject jsonObject=dataObject.optJSONObject("data30402");
        if (jsonObject != null) {
            JSONObject jsonRecording=jsonObject.optJSONObject("Recording");
            if(jsonRecording != null ){
                if(jsonRecording.has("recordingDevice")){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onWebSocketError(WebSocketMessage messageObj) {
        CameraLogger.logTrace("Hdcam18 log start at notifyWebSocketNotify() func");
        // Only notifications with result 0 and code 31215 carry the format status.
        if (messageObj.getWebsocketResult() != 0) {
            return;
        }
        if (messageObj.getRequestCode() != 31215) {
            return;
        }

        try {
            // get Status from JSON
            JSONObject JsonRes = messageObj.getRequestJson();
            // A missing data or formatResult throws. The exception is only printed, and the
            // pending timeout still closes the dialog.
            int formatStatus = JsonRes.getJSONObject("data").getInt("formatResult");
            // format successful, close progress bar
            if (formatStatus == 0) {
                formatProgress = formatProgressMax;
                formatProgressBar.setProgress(formatProgress);
                // delay 0.5 seconds to show 100% of progress for user
                handler.removeCallbacks(formatTimeoutRunnable);
                // The timeout is removed before this delay, so it cannot fire during the 500 ms
                // that show the full bar.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The success path sets the debug flag to true before onFormatFinished.
                        // The timeout and polling-limit paths set it to false.
                        settingsStore.setJDebug(true);
                        formatDialog.dismiss();
                        onFormatFinished();
                        // after format successful, we need refresh SD Card information
                        // send API 30401 without parameter to get all data
                        try {

                            JSONObject cameraObj = new JSONObject();
                            cameraObj.put("cameraNo", settingsStore.getInUseCameraNo());
                            // Only cameraNo, with no data30402, so the request fetches all
                            // settings, including the new SD card values.
                            sendRequest(30401, cameraObj);
                        } catch (JSONException e) {
                            viewController.reportError(1, "Web Socket Request error");
                        }
                        showPleaseWait();
                    }
                }, 500);
            } else {
                if (formatPollCount < 6) {
                    formatPollCount++;
                    formatProgress += 10;
                    formatProgressBar.setProgress(formatProgress);
                } else {
                    settingsStore.setJDebug(false);
                    formatDialog.dismiss();
                    onFormatFinished();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When an new tag event has been received, if base id  is current base
     * unit, dismiss please wait dialog and reload the drop box setting.
     *
     * @param baseId - Id of the base unit the event is for.
     */
    @Override
    protected void onTagEvent(String baseId) {
        super.onTagEvent(baseId);
        String curBaseId = settingsStore.getBaseVianaId();
        if (TextUtils.equals(curBaseId, baseId)) {
            dismissProgressDialog();
            loadDropboxLinked(baseId);
        }
    }

    /**
     * Called when an item of the recording device dialog is chosen.
     * Sends a request to the base unit with the chosen recording device.
     *
     * @param which - The index of the chosen item.
     */
    @Override
    public void onIntEvent(int which) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!" + which);
        // Sent together with the cached overwriteRecording value.
        recordingDevice = toRecordingDeviceValue(which);
        requestSetOverwriteRecording();
    }

    /**
     * Shows a short toast with the given message in the center of the screen.
     *
     * @param msg - The string resource id of the message to show.
     */
    public void handleRemoteLoginFailure(final int msg) {
        Toast connectFailToast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        connectFailToast.setGravity(Gravity.CENTER, 0, 0);
        connectFailToast.show();
        return;
    }

    /**
     * Saves the Diga Licence consent into sqlite database
     *
     * @param consent - Take the boolean consent to save the value in database
     */
    public void saveDigaLicenseConsent(boolean consent) {
        int consentValue = consent ? 1 : 0;
        // store the status in database
        try {
            // Stored as the string "1" or "0". Any exception is printed and swallowed, so nothing
            // is saved.
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "is_show_diga_license", String.valueOf(consentValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only a still-showing format confirmation dialog and its positive button start anything.
        // Other dialogs that use this listener do nothing here.
        if (!TextUtils.isEmpty(dialogTag)) {
            DialogFragment prevDialog = (DialogFragment) getFragmentManager().findFragmentByTag(dialogTag);
            if (prevDialog != null && prevDialog.getShowsDialog()) {
                if(HdcamerasDialogFactory.DialogType.DIA244_FORMAT_SDCARD.name().equals(dialogTag)){
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Order matters: the dialog creates formatProgressBar, which startFormat
                        // uses.
                        showFormatProgressDialog();
                        startFormat();
                    }
                }
            }
        }
    }

    /**
     * Click listener for clicks. The view click will use ids from the
     * class's layout.
     *
     * @param v the clicked view.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.layout_format_sdcard:
                HdcamerasDialogFactory dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA244_FORMAT_SDCARD);
                showDialog(dialog);
                break;

            // A ToggleButton flips itself on click. Each branch resets it to the cached state, so
            // the switch changes only after a refreshed cache reaches updateSdStatus.
            case R.id.switch_overwrite_recording:
                // On kind-five-alt devices, turning overwrite off (cached 1) needs a notice first.
                if (overwriteRecording == 1 && settingsStore.isDeviceKindFiveAlt()) {
                    overwriteSwitch.setChecked(true);
                    if (isRecording24h()) {
                        // No request is sent from this branch. Only the notice dialog is shown.
                        dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA258_NOTICE_OVERWRITE_RECORDING_24H);
                        showDialog(dialog);
                    } else {
                        showOverwriteConfirmDialog();
                    }
                    return;
                }
                // Update cache value
                overwriteSwitch.setChecked(overwriteRecording == 1);
                // send to server for update
                requestOverwriteRecording(overwriteRecording);
                break;

            case R.id.switch_recording:
                // Reset to the cached state, as with the overwrite switch.
                recordingSwitch.setChecked(muteRecordingState == 0);
                // send to server for update
                requestSetMuteRecording();
                break;

            case R.id.txt_time_stamp:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_TIME_STAMP);
                break;
            // isProcessing is true when the camera is unknown or not DIGA registered, so the
            // license dialog comes first.
            case R.id.layout_diga:
                // Check if consent is already provided or not
                // If not then show license, else new activity should be shown

                if ((this.isProcessing())) {
                    showDigaLicenseDialog();
                } else {
                    changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA);
                }
                break;

            case R.id.layout_dropbox:
                changeSettingItem(dropboxLinked? HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_DROPBOX_ACCOUNT_LINKED :
                        HdcamerasSettingActivity.SettingScreen.HDCAMERAS_CAMERA_DROPBOX_ACCOUNT);
                break;

            case R.id.layout_record_type:
                // recordingDeviceNames is always loaded before this click can happen, because this
                // row gets its listener only in the onCreateView branch that loads the names.
                recordTypeSettingDialog= new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET125_RECORDING_DEVICE);
                recordingDeviceIndex = getRecordingDeviceFromCache();
                recordTypeSettingDialog.setSelectedIndex(toRecordingDeviceIndex(recordingDeviceIndex));
                recordTypeSettingDialog.setItems(recordingDeviceNames);
                showDialog(recordTypeSettingDialog);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_camera_setting_recording_setting_fragment_2, container, false);

        formatDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        overwriteLayout = (LinearLayout) view.findViewById(R.id.layout_overwrite_recording);
        sdCardLayout = (LinearLayout) view.findViewById(R.id.layout_sdcard);
        formatSdCardLayout = (LinearLayout) view.findViewById(R.id.layout_format_sdcard);
        overwriteSwitch = (ToggleButton) view.findViewById(R.id.switch_overwrite_recording);
        capacityText = (TextView) view.findViewById(R.id.txt_camera_capicity_sd_card);
        totalFileText = (TextView) view.findViewById(R.id.txt_camera_total_file);
        sdErrorText  = (TextView) view.findViewById(R.id.msg_camera_sd_error);
        capacityProgressBar = (ProgressBar) view.findViewById(R.id.pg_camera_capicity);
        overwriteSwitch.setOnClickListener(this);
        digaLayout = (LinearLayout) view.findViewById(R.id.layout_diga);
        dropboxLayout = (LinearLayout) view.findViewById(R.id.layout_dropbox);
        recordingWithSoundLayout = (LinearLayout) view.findViewById(R.id.layout_recording_with_sound);
        timeStampDivider = view.findViewById(R.id.layout_divider_time_stamp);
        digaDivider = view.findViewById(R.id.layout_divider_diga);
        dropboxDivider = view.findViewById(R.id.layout_divider_dropbox);
        overwriteDivider=view.findViewById(R.id.layout_divider_overwrite);
        recordingSoundLayout = view.findViewById(R.id.layout_recording_sound);
        formatSdCardDivider = view.findViewById(R.id.layout_divider_format_sd_card);
        recordTypeLayout=(LinearLayout)view.findViewById(R.id.layout_record_type);
        recordDivider= view.findViewById(R.id.layout_divider_record);
        recordingDeviceText = (TextView)view.findViewById(R.id.recording_device) ;

        // Set all gone to show when needed
        overwriteLayout.setVisibility(View.GONE);
        sdCardLayout.setVisibility(View.GONE);
        formatSdCardLayout.setVisibility(View.GONE);
        formatSdCardDivider.setVisibility(View.GONE);
        digaLayout.setVisibility(View.GONE);
        dropboxLayout.setVisibility(View.GONE);
        timeStampDivider.setVisibility(View.GONE);
        digaDivider.setVisibility(View.GONE);
        dropboxDivider.setVisibility(View.GONE);
        overwriteDivider.setVisibility(View.GONE);
        recordTypeLayout.setVisibility(View.GONE);
        recordDivider.setVisibility(View.GONE);
        // On kind-five-alt devices the recording-with-sound rows are hidden.
        if(settingsStore.isDeviceKindFiveAlt()) {
            recordingWithSoundLayout.setVisibility(View.GONE);
            recordingSoundLayout.setVisibility(View.GONE);
        }

        // Set visible when needed
        if(CameraSettings.getInstance().isBsCameraWithoutUserSelectedAlt()) {
            overwriteLayout.setVisibility(View.VISIBLE);
            sdCardLayout.setVisibility(View.VISIBLE);
            formatSdCardLayout.setVisibility(View.VISIBLE);
            formatSdCardDivider.setVisibility(View.VISIBLE);
            timeStampDivider.setVisibility(View.VISIBLE);
            overwriteDivider.setVisibility(View.VISIBLE);
        }
        // the device kind decides which items are shown
        int deviceKind = settingsStore.getCameraValue(settingsStore.getBaseVianaId(),
                settingsStore.getInUseCameraNo());
        // Runs after the block above, so for these device kinds the format row is hidden again
        // even when it was just shown.
        if (deviceKind == 2 || deviceKind == 6 ||
                deviceKind == 7) {
            digaLayout.setVisibility(View.VISIBLE);
            digaLayout.setOnClickListener(this);
            digaDivider.setVisibility(View.VISIBLE);
            formatSdCardLayout.setVisibility(View.GONE);
            formatSdCardDivider.setVisibility(View.GONE);

        } else if (deviceKind == 3 || deviceKind == 4 ||
                deviceKind == 8 	) {
            // hide Dropbox and Format SD Card for these device kinds
            dropboxLayout.setVisibility(View.GONE);
            dropboxLayout.setOnClickListener(this);
            dropboxDivider.setVisibility(View.GONE);
            formatSdCardLayout.setVisibility(View.GONE);
            formatSdCardDivider.setVisibility(View.GONE);

        }
        // The record type row needs both the capability and a contract telephone number.
        if (settingsStore.hasCapability(settingsStore.getBaseVianaId())) {
            if (settingsStore.hasContractTelNo(settingsStore.getBaseVianaId())) {
                recordTypeLayout.setVisibility(View.VISIBLE);
                recordTypeLayout.setOnClickListener(this);
                recordDivider.setVisibility(View.VISIBLE);
                int  recordingDevice=getRecordingDeviceFromCache();
                recordingDeviceNames = settingActivity.getResources().getStringArray(R.array.hdcameras_recording_device);
                recordingDeviceText.setText(recordingDeviceNames[recordingDevice]);
            }
        }

        ActionBarFactory actionbarFactory = new ActionBarFactory();
        actionbarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_CAMERA_RECORDING_WITH_SOUND);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // after create, we need get content in cache and update UI

        bindViews(view);
        // try read all data from cache
        cameraInfo = settingsStore.loadCameraSettings(settingsStore.getBaseVianaId(), settingsStore.getInUseCameraNo());
        // Only the camera cache is checked here. refreshRecordingState also reads the base cache
        // and handles its absence.
        if (cameraInfo == null) {
            showPleaseWait();
        } else {
            refreshRecordingState();
        }
        loadDropboxLinked(settingsStore.getBaseVianaId());
    }

    /**
     * Finds the recording switch and sets the click listeners
     *
     * @param view the fragment's root view
     */
    private void bindViews(View view) {
        // Called from onViewCreated, so the views come from the layout inflated in onCreateView.
        recordingSwitch = (ToggleButton) view.findViewById(R.id.switch_recording);
        recordingSwitch.setOnClickListener(this);
        view.findViewById(R.id.txt_time_stamp).setOnClickListener(this);
        view.findViewById(R.id.layout_format_sdcard).setOnClickListener(this);
    }

    /**
     * Updates the sdcard status
     * If SD status is 3, display the error
     * Status 3 means the SD Card has an error
     *
     * @param dataObject json object
     */
    private void updateSdStatus(JSONObject dataObject) {
        if (dataObject == null) {
            return;
        }
        // Same condition under which onCreateView shows the SD card and overwrite rows.
        if (!CameraSettings.getInstance().isBsCameraWithoutUserSelectedAlt()) {
            return;
        }
        // update Overwrite Recording switch
        if (dataObject.has("overwriteRecording")) {
            overwriteRecording = dataObject.optInt("overwriteRecording");
            overwriteSwitch.setChecked(overwriteRecording == 1);
        }

        // If have card data
        if (dataObject.has("sdStatus")) {
            // Statuses 0 to 2 update the capacity views and return early, skipping the hiding at
            // the end.
            switch (dataObject.optInt("sdStatus")) {
                case 0:
                case 1:
                case 2:
                    // These values stay in the fields between calls. updateCapacityView and
                    // updateFileCountView range-check them before showing.
                    sdMaxCapacity = dataObject.optInt("sdMaxCapacity");
                    sdRemainingCapacity = dataObject.optInt("sdRemainingCapacity");
                    totalRecordNum = dataObject.optInt("totalRecordNum");
                    updateCapacityView();
                    updateFileCountView();
                    sdErrorText.setVisibility(View.GONE);
                    return;
                case 3:
                    sdErrorText.setVisibility(View.VISIBLE);
                    // The format row and its first child are disabled on error. Nothing in this
                    // class enables them again.
                    formatSdCardLayout.setEnabled(false);
                    ((View) (formatSdCardLayout.getChildAt(0))).setEnabled(false);
                    break;
                default:
                    // An unknown status hides the error text and the capacity views.
                    sdErrorText.setVisibility(View.GONE);
                    break;
            }
            capacityText.setVisibility(View.GONE);
            totalFileText.setVisibility(View.GONE);
            capacityProgressBar.setVisibility(View.GONE);
        }
    }
}
