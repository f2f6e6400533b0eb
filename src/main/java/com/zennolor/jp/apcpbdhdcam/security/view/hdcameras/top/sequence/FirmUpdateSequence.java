/*
 * Shows a firmware notice dialog when a stored base, or one of its cameras, flags an available
 * update, then goes on to MessageSequence. The static dialogState gates the check: it starts as
 * NEED_SHOW, becomes NONE once the dialog is answered or cancelled, and goes back to NEED_SHOW
 * when the lifecycle observer sees the app go to background. While the dialog is up, run returns
 * null with state NEXT_DIALOG, and onClick later continues the run through the activity's sequence
 * runner.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.content.DialogInterface;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2.FirmwareNoticeDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

public class FirmUpdateSequence extends Sequence implements DialogInterface.OnClickListener {

    public FirmUpdateSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("FirmUpdateSequence constructor.");
    }

    /**
     * The notice is re-armed only through this observer's onBackground.
     */
    public static MyApplication.AppInOutLifecycleObserver getLifecycleObserver() {
        return FirmUpdateSequenceObserver.getInstance();
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");
        CameraLogger.logTrace("sFirmUpdateDialogState::" + dialogState);
        if (dialogState == FirmUpdateDialogState.NEED_SHOW) {
            // Bases are read from the database and matched to settings by vianaId; a null result
            // skips the loop and goes straight to MessageSequence.
            SparseArray<SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry> mBaseInfo = SecurityBaseInfoUtility.getAllSecurityBaseInfo(getActivity().getContentResolver());
            int count = 0;
            if(mBaseInfo != null){
                count = mBaseInfo.size();
            }
            for (int i=0; i < count; i++) {
                SecurityDatabaseContract.SecuritySettings.BaseInfoTable.BaseInfoEntry baseInfoEntry = mBaseInfo.valueAt(i);
                // Entries whose vianaId matches no known base are skipped.
                BaseInformation info = settings.getBaseInfoByVianaId(baseInfoEntry.vianaId);
                if (info == null) {
                    CameraLogger.logTrace("mSecurityModelInterface.getBaseInformationData is null. search vianaId = " + baseInfoEntry.vianaId + ".");
                    continue;
                }
                CameraInfo[] mCameras = settings.getCameras(info.getBaseVianaId());
                // Set when any camera of the base flags an update; the loop stops at the first
                // one.
                boolean updateFlag = false;
                if (mCameras != null){
                    for (CameraInfo cameraInfo: mCameras){
                        if (cameraInfo.isFirmwareUpdate()){
                            updateFlag = true;
                            break;
                        }
                    }
                }
                if( ( info != null && info.isFirmwareUpdate() ) || updateFlag ) {
                    if (FirmwareUpdateManager.getInstance().getStatus(baseInfoEntry.vianaId) != null) {
                        // アップデート実施中の場合、ダイアログ表示・フラグのクリアを実施しない
                        continue;
                    }
                    CameraLogger.logTrace("Sequence continue next DIA056.");
                    // Only the first base that needs an update gets the dialog, and returning null
                    // leaves the next step to onClick.
                    state = Transition.NEXT_DIALOG;
                    FirmwareNoticeDialog firmwareNoticeDialog = new FirmwareNoticeDialog();
                    // A cancel is handled like the positive button, so the run continues either
                    // way.
                    firmwareNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            onClick(dialogInterface, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                    getActivity().showDialog(firmwareNoticeDialog);
                    return null;
                }
            }
        }

        CameraLogger.logTrace("Sequence continue next MessageSequence.");
        state = Transition.NEXT_SEQUENCE;
        return MessageSequence.getInstance(getActivity());
    }

    /**
     * The button index is ignored: any answer clears the gate and runs MessageSequence directly
     * through the runner.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CameraLogger.logTrace("Sequence continue next MessageSequence.");
        dialogState = FirmUpdateDialogState.NONE;
        state = Transition.NEXT_SEQUENCE;
        getActivity().getSequenceRunner().run(MessageSequence.getInstance(getActivity()));
    }

    enum FirmUpdateDialogState {
        NEED_SHOW,
        NONE,
    }

    /**
     * Static, so every instance shares it and it lasts for the whole process.
     */
    private static FirmUpdateDialogState dialogState = FirmUpdateDialogState.NEED_SHOW;

    private static class FirmUpdateSequenceObserver implements MyApplication.AppInOutLifecycleObserver {

        /**
         * Created eagerly; getLifecycleObserver returns this one instance.
         */
        private static FirmUpdateSequenceObserver instance = new FirmUpdateSequenceObserver();

        public static MyApplication.AppInOutLifecycleObserver getInstance() {
            return instance;
        }

        @Override
        public void onBackground() {
            CameraLogger.logTrace("FirmUpdateSequenceObserver#onBackground.");
            // Lets the notice be shown again after the app comes back.
            dialogState = FirmUpdateDialogState.NEED_SHOW;
            CameraLogger.logTrace("sFirmUpdateDialogState change NEED_SHOW.");
        }

        @Override
        public void onForeground() {
            CameraLogger.logTrace("FirmUpdateSequenceObserver#onForeground.");
        }
    }
}
