/*
 * Builds a PIR detection notice dialog for the camera identified by cameraId and cameraIndex, and
 * decides whether it should appear. canDisplay allows it only when the do-not-show setting is not
 * "1", the camera is found, its charge value is 0, its PIR reaction count is above 70, and its
 * cached reaction date differs by day from the date stored in PirReactionTable. createFragment
 * first writes the camera's current reaction date into PirReactionTable, so after the notice has
 * been built the dates match and canDisplay returns false until the cached date moves to another
 * day. createFragment then inflates the card layout and wires its two buttons. The Yes button goes
 * through onClick, which records the checkbox and notifies the activity when it implements
 * PirWarningListener.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.PirReactionTable;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasCustomButton;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base.CustomTitleDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.AlertDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;

public class PirDetectionWarningDialog  extends DialogConfig implements DialogInterface.OnClickListener,AlertDialogFactory {

    /**
     * Holds ConfirmDialog's class name, so getTitle returns that name rather than this class's.
     */
    public static final String TAG = ConfirmDialog.class.getName();
    private View dialogView;
    private Activity activity;
    private String cameraId;
    private int cameraIndex;

    private DeviceRepository settings = DeviceRepository.getInstance();

    public PirDetectionWarningDialog(String cameraID, int index) {
        this.cameraId = cameraID;
        this.cameraIndex = index;
    }


    @Override
    public AlertDialog createFragment(Activity activity) {

        // The camera must exist here because its date is read without a null check; canDisplay
        // returns false when findCameraByIndex yields null.
        CameraInfo cameraInfo = settings.findCameraByIndex(cameraId,cameraIndex);


        PirReactionTable pirReactionTable = new PirReactionTable();
        PirReactionTable.PirReactionRecord pirRecord = new PirReactionTable.PirReactionRecord();
        pirRecord.setPirReactionDate(cameraInfo.getPirReactionDate());

        CameraLogger.logTrace("cameraInfo " + " update.");
        // The record is keyed by the camera's base id and index; writing the cached date here is
        // what makes later canDisplay calls see matching dates.
        pirReactionTable.updateRecord(ModelInterface.getInstance().getAppContext().getContentResolver(),
                settings.getBaseVianaId(cameraId), cameraIndex, pirRecord);

        this.activity = activity;
        CustomTitleDialog dialog = (CustomTitleDialog)createBuilder(activity, R.style.HdcamerasCustomDialogTheme);


        CustomTitleDialog.TitledDialogBuilder builder = dialog.getBuilder();
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a fresh LinearLayout as root attaches the card to it and returns that
        // wrapper, so dialogView is the wrapper and findViewById searches the card inside it.
        dialogView = inflater.inflate(R.layout.hdcameras_common_popup_card_1,new LinearLayout(activity));

        builder.setView(dialogView);
        LinearLayout layout = (LinearLayout)dialogView.findViewById(R.id.inflate_layout);
        layout.setVisibility(View.VISIBLE);
        View view = View.inflate(activity, R.layout.hdcameras_pir_detection_warning_dialog_2, new LinearLayout(activity));
        // The warning content is inserted at index 0 of inflate_layout, above any children that
        // layout already has.
        layout.addView(view, 0);


        final AlertDialog mydialog = builder.create();
        final TextView title = (TextView) dialogView.findViewById(R.id.tv_title_popup_card_1);
        title.setText(R.string.hdcameras_notice);

        final ScrollView scrollSview = (ScrollView) dialogView.findViewById(R.id.sv_message);
        // The standard message area is hidden because the inserted layout supplies the text.
        scrollSview.setVisibility(View.GONE);

        final Button btnCancel = (Button) dialogView.findViewById(R.id.btn_left_popup_card_1);
        btnCancel.setText(R.string.hdcameras_not_now);

        btnCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // Only dismisses; the reaction date was already written in createFragment, so the
            // notice stays suppressed for that day anyway.
            mydialog.dismiss();
          }
        });

        final HdcamerasCustomButton btnOk = (HdcamerasCustomButton) dialogView.findViewById(R.id.btn_right_popup_card_1);
        btnOk.setText(R.string.hdcameras_yes);

        btnOk.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            // onClick runs before dismiss, so the checkbox is read while dialogView is still
            // attached.
            PirDetectionWarningDialog.this.onClick(mydialog, AlertDialog.BUTTON_POSITIVE);
            mydialog.dismiss();
          }
        });


        return mydialog;
    }

    @Override
    public String getTitle() {
        return TAG;
    }


    public boolean canDisplay(){
        CameraLogger.logTrace("canDialogDisplay.");

        // A stored value of "1" blocks the notice for every camera before any camera lookup is
        // done.
        if (settings.getPirWarningDoNotShow().equals("1")) {
            CameraLogger.logTrace("canDialogDisplay. do not show.");
            return false;
        }

        CameraInfo cameraInfo = settings.findCameraByIndex(cameraId, cameraIndex);

        String cacheCameraInfoPirDate;

        if (cameraInfo == null) {
            CameraLogger.logTrace("canDialogDisplay. camera data empty.");
            return false;
        } else if (cameraInfo.getCharge() != 0) {
            CameraLogger.logTrace("canDialogDisplay. camera is charging.");
            return false;
        } else if (cameraInfo.getPirReactionCount() > 70) {
            // compare the cached PIR date with the stored one (date part only)
            PirReactionTable pirReactTable = new PirReactionTable();

            if (TextUtils.isEmpty(cameraInfo.getPirReactionDate())) {
                cacheCameraInfoPirDate = null;

            } else{
                // Keeps only the first ten characters, the length of "YYYY-MM-DD", so two times on
                // the same day compare as equal; a stored date shorter than ten characters would
                // throw StringIndexOutOfBoundsException.
                cacheCameraInfoPirDate = cameraInfo.getPirReactionDate().substring(0, "YYYY-MM-DD".length());
            }
            CameraLogger.logTrace("canDialogDisplay. cacheCameraDataPirDate is " + cacheCameraInfoPirDate);

            String entityCameraDataPirDate = "";

            PirReactionTable.PirReactionRecord pirReactionRecord = pirReactTable.findRecord(ModelInterface.getInstance().getAppContext().getContentResolver(),
                    settings.getBaseVianaId(cameraId), cameraIndex);

            // With no record or an empty date, entityCameraDataPirDate stays "", which never
            // equals a ten-character cached date.
            if (pirReactionRecord!=null&&!TextUtils.isEmpty(pirReactionRecord.getPirReactionDate())) {
                entityCameraDataPirDate = pirReactionRecord.getPirReactionDate().substring(0, "YYYY-MM-DD".length());
            }

            CameraLogger.logTrace("canDialogDisplay. entityCameraDataPirDate is " + entityCameraDataPirDate);

            // A missing cached date also shows the notice; only an exact match of the two day
            // strings suppresses it.
            if (cacheCameraInfoPirDate == null || !cacheCameraInfoPirDate.equals(entityCameraDataPirDate)) {
                CameraLogger.logTrace("canDialogDisplay. return true.");
                return true;
            }
            CameraLogger.logTrace("canDialogDisplay. PirDate un match.");
            return false;

        } else {
            CameraLogger.logTrace("canDialogDisplay. PirReactionCount lower. count " + cameraInfo.getPirReactionCount());
            return false;
        }



    }



    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        CameraLogger.logTrace("HdcamerasPirDetectionWarningFactory onClick.");
        // Only the positive button is handled; any other button value returns at once.
        if(which != AlertDialog.BUTTON_POSITIVE) {
            CameraLogger.logTrace("which not BUTTON_POSITIVE. return.");
            return;
        }
            CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.check_box);
            if ( checkBox.isChecked() ) {
                CameraLogger.logTrace("HdcamerasPirDetectionWarningFactory checkBox Checked.");
                // A checked box is recorded on the repository singleton with setShowHelp(true).
                DeviceRepository.getInstance().setShowHelp(true);
            }

        // The listener is skipped when the activity is finishing or does not implement
        // PirWarningListener.
        if(!activity.isFinishing()&&(activity instanceof PirWarningListener)){
            ((PirWarningListener)activity).onConfirmed(dialogInterface,which);
        }
    }


    /**
     * Implemented by the host activity to learn that the user confirmed the PIR notice.
     */
    public interface PirWarningListener{
         void onConfirmed(DialogInterface dialog, int which);
    }
}
