/*
 * Builds one of five notice dialogs, chosen by the PushNoticeType passed to the constructor.
 * createFragment first saves check flags for the currently selected base in CameraSettings, then
 * calls the builder for that type. The builder sets the title, the message and an OK button wired
 * to the running PushNoticeSequence. Each builder looks up the running sequence itself, and
 * without a PushNoticeSequence the dialog gets no button. getTitle returns the enum name, so the
 * title differs per type.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.PushNoticeSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.Sequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;

/**
 * Class for push event notification dialog
 */
public class PushNoticeDialog extends BaseNoticeDialog implements AlertDialogFactory {

    /**
     * Indicate of push notice type
     * Used by {@link #PushNoticeDialog(PushNoticeType) PushNoticeDialog(PushNoticeType)}
     */
    public enum PushNoticeType {
        /**
         * Push notify control dialog type
         */
        HDCAMERAS_PUSH_NOTIFY_CONTROL,
        /**
         * SD nearly full, overwrite recording on dialog type
         */
        HDCAMERAS_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON,
        /**
         * SD nearly full, overwrite recording off dialog type
         */
        HDCAMERAS_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF,
        /**
         * SD nearly full, overwrite recording on dialog type (Without BS)
         */
        HDCAMERAS_DIA130_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON,
        /**
         * SD nearly full, overwrite recording off dialog type (Without BS)
         */
        HDCAMERAS_DIA131_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF,
    }

    /**
     * Fixed at construction and read by both createFragment and getTitle; a null type makes the
     * switch and getTitle throw NullPointerException.
     */
    private PushNoticeType type;

    /**
     * Create instance with specified push notice type
     * @param type specified push notice dialog
     */
    public PushNoticeDialog(PushNoticeType type){
        this.type = type;
    }

    /**
     * Notify-control variant. Like the other builders, it adds the OK button only when the
     * activity's runner is currently running a PushNoticeSequence.
     */
    private void buildNotifyControlDialog(Activity activity, AlertDialog.Builder builder){

        Sequence runningSequence = null;

        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }

        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_push_notify_control);

        if(runningSequence != null && runningSequence instanceof PushNoticeSequence ){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)runningSequence);
        }
    }

    /**
     * Differs from the overwrite-off variant only in its message string.
     */
    private void buildSdNearlyFullOverwriteOnDialog(Activity activity, AlertDialog.Builder builder){

        Sequence runningSequence = null;

        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }
        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_push_sd_near_full_overwrite_on);

        if(runningSequence != null && runningSequence instanceof PushNoticeSequence ){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)runningSequence);
        }
    }

    private void buildSdNearlyFullOverwriteOffDialog(Activity activity, AlertDialog.Builder builder){

        Sequence runningSequence = null;

        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }

        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_push_sd_near_full_overwrite_off);

        if(runningSequence != null && runningSequence instanceof PushNoticeSequence ){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)runningSequence);
        }
    }

    /**
     * Builder for the DIA130 type; it logs the activity and the sequence it found, then sets the
     * without-BS overwrite-on message.
     */
    private void buildSdNearlyFullOverwriteOnWithoutBsDialog(Activity activity, AlertDialog.Builder builder){

        CameraLogger.logTrace("buildDialogSdNearlyFullOverwriteRecordingOnWithoutBS activity: "+activity);

        Sequence runningSequence = null;

        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }

        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_push_sd_near_full_overwrite_on_without_bs);

        CameraLogger.logTrace("buildDialogSdNearlyFullOverwriteRecordingOnWithoutBS runningSequence: "+runningSequence);
        if(runningSequence != null && runningSequence instanceof PushNoticeSequence ){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)runningSequence);
        }
    }

    /**
     * Same as the DIA130 builder, but with the without-BS overwrite-off message.
     */
    private void buildSdNearlyFullOverwriteOffWithoutBsDialog(Activity activity, AlertDialog.Builder builder){

        CameraLogger.logTrace("buildDialogSdNearlyFullOverwriteRecordingOffWithoutBS activity: "+activity);

        Sequence runningSequence = null;

        if(activity instanceof SequenceRunner.RunnerProvider){
            runningSequence = ((SequenceRunner.RunnerProvider)activity).getSequenceRunner().getCurrentSequence();
        }

        builder.setTitle(R.string.hdcameras_notice);

        builder.setMessage(R.string.hdcameras_push_sd_near_full_overwrite_off_without_bs);

        CameraLogger.logTrace("buildDialogSdNearlyFullOverwriteRecordingOffWithoutBS runningSequence: "+runningSequence);
        if(runningSequence != null && runningSequence instanceof PushNoticeSequence ){
            builder.setPositiveButton(R.string.hdcameras_ok, (DialogInterface.OnClickListener)runningSequence);
        }
    }

    @Override
    public AlertDialog createFragment(Activity activity) {

        // The selected base number keys every flag saved below.
        CameraSettings camSet = CameraSettings.getInstance();
        int cameraPosition = camSet.getSelectedBaseNumber();


        // The builder is handed to the type's helper, which fills it in before create is called.
        CustomTitleDialog.TitledDialogBuilder builder = ((CustomTitleDialog)createDefaultBuilder(activity)).getBuilder();

        switch(type){
            case HDCAMERAS_PUSH_NOTIFY_CONTROL:{
                // Flag 1021 is saved only for the notify-control type, and it is saved again each
                // time createFragment runs.
                camSet.saveCheckFlag(cameraPosition, 1021);
                buildNotifyControlDialog(activity, builder);
                break;
            }
            case HDCAMERAS_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON:{
                // All four SD nearly-full types save the same two flags, 1023 and 1015, and differ
                // only in which builder they call.
                camSet.saveCheckFlag(cameraPosition, 1023);
                camSet.saveCheckFlag(cameraPosition, 1015);
                buildSdNearlyFullOverwriteOnDialog(activity, builder);
                break;
            }
            case HDCAMERAS_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF:{
                camSet.saveCheckFlag(cameraPosition, 1023);
                camSet.saveCheckFlag(cameraPosition, 1015);
                buildSdNearlyFullOverwriteOffDialog(activity, builder);
                break;
            }
            case HDCAMERAS_DIA130_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_ON:{
                camSet.saveCheckFlag(cameraPosition, 1023);
                camSet.saveCheckFlag(cameraPosition, 1015);
                buildSdNearlyFullOverwriteOnWithoutBsDialog(activity, builder);
                break;
            }
            case HDCAMERAS_DIA131_PUSH_SD_NEARLY_FULL_OVERWRITE_RECORDING_OFF:{
                camSet.saveCheckFlag(cameraPosition, 1023);
                camSet.saveCheckFlag(cameraPosition, 1015);
                buildSdNearlyFullOverwriteOffWithoutBsDialog(activity, builder);
                break;
            }
            // Not reached for the five declared types; it would return a dialog with no title,
            // message or button.
            default:break;
        }
        return builder.create();
    }

    @Override
    public String getTitle() {
        // Uses the enum constant name, for example "HDCAMERAS_PUSH_NOTIFY_CONTROL" for the
        // notify-control type.
        return this.type.name();
    }
}
