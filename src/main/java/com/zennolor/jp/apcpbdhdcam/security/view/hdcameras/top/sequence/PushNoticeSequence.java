/*
 * Shows at most one push-notice dialog at a time for the selected base, chosen from three
 * device-action types, and then continues with PushSequence. run() and onClick() both build the
 * dialog through createPushDialog(), which asks isPushDialogNeeded() about each type in a fixed
 * order. While a dialog is up, the sequence ends with NEXT_DIALOG. Each button press or cancel
 * re-checks the types and either shows the next dialog that qualifies or starts a runner pass at
 * PushSequence.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.DeviceActionInfoTable.DeviceActionInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2.PushNoticeDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class PushNoticeSequence extends Sequence implements DialogInterface.OnClickListener {
    /**
     * コンストラクタ
     *
     * @param activity 呼び出し元のActivityのインスタンス
     */
    public PushNoticeSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("PushNoticeSequence constructor.");
    }

    /**
     * Needed only when an entry exists, the base is connected, time is "0" and state equals type. 1021
     * always qualifies. 1015 and 1023 also need SD card status 1 or 2. Any other type never
     * qualifies.
     */
    private boolean isPushDialogNeeded(int baseNumber, int type) {
        // No stored entry for this base and type means no dialog.
        DeviceActionInfoEntry deviceActionInfo = settings.getDeviceInfo(baseNumber, type);
        if (deviceActionInfo == null) {
            CameraLogger.logTrace("push data null.");
            return false;
        }

        // The base number becomes its id string, which is used both for the connection check and
        // for the SD card lookup below.
        String baseId = settings.getBaseNumberString(baseNumber);

        if (!networkClient.isConnected(baseId)) {
            CameraLogger.logTrace("No connected.");
            return false;
        }
        if (!"0".equals(deviceActionInfo.time)) {
            CameraLogger.logTrace("Dialog displayed.");
            return false;
        }
        if (deviceActionInfo.state != type) {
            CameraLogger.logTrace("Not target state.");
            return false;
        }

        switch (type) {
            case 1021:
                return true;
            case 1015:
            case 1023:
                BaseInformation baseInformationData = settings.getBaseInformationData(baseId);
                if (baseInformationData == null) {
                    CameraLogger.logInfo("baseInformationData is null.");
                    return false;
                }
                // Example: a status of 2 qualifies; a status of 0 does not.
                int checkType = baseInformationData.getSdCardStatus();
                return checkType == 2 || checkType == 1;
            default:
                CameraLogger.logInfo("Not target state.");
                CameraLogger.logInfo("state = " + type);
                return false;
        }
    }

    /**
     * Checks the types in priority order 1021, 1015, 1023 and builds a dialog only for the first
     * that qualifies; with 1021 and 1015 both pending, only the 1021 dialog appears now, and the
     * 1015 dialog can follow on the next onClick.
     */
    private PushNoticeDialog createPushDialog(int selectedBaseNumber) {
        PushNoticeDialog dialog = null;

        if (isPushDialogNeeded(selectedBaseNumber, 1021)) {
            CameraLogger.logTrace("Sequence continue next DIA065.");
            dialog = new PushNoticeDialog(PushNoticeDialog.PushNoticeType.HDCAMERAS_PUSH_NOTIFY_CONTROL);
        } else if (isPushDialogNeeded(selectedBaseNumber, 1015)) {
            // For 1015 and 1023, the dialog variant depends on whether this id is a camera without
            // a base station.
            String cameraId = settings.getBaseNumberString(selectedBaseNumber);
            if (CameraSettings.getInstance().isCameraWithoutBaseStation(cameraId)) {
                CameraLogger.logTrace("Sequence continue next DIA130.");
                CameraLogger.logTrace("getPushDialogFactory DIA130 activity: " + getActivity());
                dialog = new PushNoticeDialog(PushNoticeDialog.PushNoticeType.HDCAMERAS_DIA130_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON);
            } else {
                CameraLogger.logTrace("Sequence continue next DIA066.");
                dialog = new PushNoticeDialog(PushNoticeDialog.PushNoticeType.HDCAMERAS_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON);
            }
        } else if (isPushDialogNeeded(selectedBaseNumber, 1023)) {
            String cameraId = settings.getBaseNumberString(selectedBaseNumber);
            if (CameraSettings.getInstance().isCameraWithoutBaseStation(cameraId)) {
                CameraLogger.logTrace("Sequence continue next DIA131.");
                CameraLogger.logTrace("getPushDialogFactory DIA131 activity:" + getActivity());
                dialog = new PushNoticeDialog(PushNoticeDialog.PushNoticeType.HDCAMERAS_DIA131_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF);
            } else {
                CameraLogger.logTrace("Sequence continue next DIA067.");
                dialog = new PushNoticeDialog(PushNoticeDialog.PushNoticeType.HDCAMERAS_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF);
            }
        }
        if (dialog != null) {
            // Cancelling calls onClick with which -1; onClick ignores which, so a cancel continues
            // the chain just as a button press does.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onClick(dialog, -1);
                }
            });
        }
        return dialog;
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");
        // Outside the TOP container no dialog is considered, and PushSequence follows directly.
        if (getActivity().getCurrentContainer() != HdcamerasHomeActivity.ContainerType.TOP) {
            CameraLogger.logTrace("CurrentContainer is not TOP. Sequence continue next StartUpPushSequence.");

            state = Transition.NEXT_SEQUENCE;
            return new PushSequence(getActivity());
        }
        PushNoticeDialog dialog = createPushDialog(settings.getSelectedBaseNumber());
        CameraLogger.logTrace("HdcamerasStartUpSequence activity:" + getActivity());
        if (dialog != null) {
            // NEXT_DIALOG with a null return ends the runner's loop, and SequenceRunner then
            // pauses with this sequence kept as current.
            state = Transition.NEXT_DIALOG;
            getActivity().showDialog(dialog);
            return null;
        }

        CameraLogger.logTrace("Sequence continue next StartUpPushSequence.");

        state = Transition.NEXT_SEQUENCE;
        return new PushSequence(getActivity());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraLogger.logTrace("onClick.");
        // Re-checked from scratch after each answer: the next qualifying type is shown, or, when
        // none is left, a new runner pass starts at PushSequence.
        PushNoticeDialog pushDialog = createPushDialog(settings.getSelectedBaseNumber());

        if (pushDialog != null) {
            state = Transition.NEXT_DIALOG;
            getActivity().showDialog(pushDialog);
        } else {
            CameraLogger.logTrace("Sequence continue next StartUpPushSequence.");
            state = Transition.NEXT_SEQUENCE;
            getActivity().getSequenceRunner().run(new PushSequence(getActivity()));
        }
    }
}
