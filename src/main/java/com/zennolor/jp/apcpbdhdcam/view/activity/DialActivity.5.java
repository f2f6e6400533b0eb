package com.zennolor.jp.apcpbdhdcam.view.activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.CallLogData;
import com.zennolor.jp.apcpbdhdcam.model.calllog.CallLogListData;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.GalleryHandler;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.ConfirmListener;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.File;
import java.util.List;

/**
 *  Main View for Dial screen
 */
public class DialActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ConfirmListener{

    private String supportUrl = "http://vendor-support.example/pcc/support/tel/air";     // support URL
    private Context appContext;

    protected File cropFile;

    //region Components
    private ImageView callIcon;

    protected Button actionButton2;
    protected Button addContactButton;
    //endregion

    //region Dialog
    // Contact Dialog
    private AlertDialog contactsDialog;
    private ListView callLogList;
    private int selectedPosition;
    //endregion

    private WirelessApAdapter editHelper;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Runs before any branch, so it also happens on the early return for a missing contact
        // result.
        clearActivityRequestCode();

        switch (RequestCode.fromCode(requestCode)) {
            case SET_RINGTONE:
                if (resultCode == RESULT_OK) {
                    Uri devUri = (Uri) intent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Uri defaultUri = Uri.parse("TGDECT_SPECIAL_STRING_SLT");    // Default
                    // The ringtone picker returns no URI when "Silent" is chosen, so a null pick
                    // is stored as the special default URI.
                    if (devUri == null) {
                        devUri = defaultUri;
                    }
                    Uri siletUri = Uri.parse("content://settings/system/ringtone");     // System default ringtone
                    // Picking the system default ringtone leaves the saved setting unchanged; any
                    // other pick, including the mapped null, is saved.
                    if (!devUri.equals(siletUri)) {
                        // case another is choosen
                        modelInterface.setLandlineRingtoneUri(devUri);           // update application configuration
                    }
                }
                setProcessing(true);
                break;

            case SET_INTERCOM_RINGTONE:
                if (resultCode == RESULT_OK) {
                    Uri devUri = (Uri) intent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Uri defaultUri = Uri.parse("TGDECT_SPECIAL_STRING_SLT");    // Default
                    if (devUri == null) {
                        devUri = defaultUri;
                    }
                    Uri siletUri = Uri.parse("content://settings/system/ringtone");     // System default ringtone
                    if (!devUri.equals(siletUri)) {
                        // case another is choosen
                        modelInterface.setIntercomRingtoneUri(devUri);           // update application configuration
                    }
                }
                setProcessing(true);
                break;

            case PICK_CONTACT:
                // A null result returns at once, skipping both setProcessing(true) and the super
                // call at the end.
                if (intent == null) return;
                handlePickedContact(intent.getData());
                setProcessing(true);
                break;

            case PICK_PICTURE:
                // A successful pick does not call setProcessing(true) here, because the crop
                // request is chained next and REQUEST_CROP_PICK does it on every outcome.
                if (resultCode != RESULT_OK) {
                    setProcessing(true);
                    break;
                }

                Uri uri = intent.getData();
                // Kept in a field so the crop result, which arrives in a later call, can find the
                // output file.
                cropFile = GalleryHandler.getInstance(appContext).createCropFile();
                Intent intentCropImage = GalleryHandler.createRequestCropIntent(uri, cropFile);
                intentCropImage.setFlags(262144);
                startActivityForRequest(intentCropImage, RequestCode.REQUEST_CROP_PICK);
                break;

            case REQUEST_CROP_PICK:
                setProcessing(true);
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (cropFile == null) {
                    Log.d("DialActivity ", "onActivityResult() clopFile is null");
                    break;
                }
                // The wallpaper is sent only if resizing succeeds.
                if(resizeAndSaveFile2(cropFile)) {
                    setTransferWallpaper(cropFile);
                }
                // The crop file is deleted whether or not resizing worked, and the outcome is only
                // logged.
                boolean isFileDeleted = cropFile.delete();
                if (isFileDeleted) {
                    CameraLogger.logTrace(String.format("%s%s%s", "Deleted the ", cropFile.getAbsolutePath(), " success"));
                } else {
                    CameraLogger.logTrace(String.format("%s%s%s", "Deleted the ", cropFile.getAbsolutePath(), " false"));
                }
                break;

            case INSERT_CONTACT:
                setProcessing(true);
                appController.selectTab(UiEvent.INSERT_CONTACTS);
                break;

            case PICK_CONTACT_SELECT:
                // 連絡先選択の完了時
                setProcessing(true);
                if (resultCode == RESULT_OK) {
                    Uri contactUri = intent.getData();
                    List<CallLogData> callList = modelInterface.selectContactsDial(contactUri);
                    // A null or empty list shows the no-number dialog. One number goes straight to
                    // the contact screen, and several open a cancelable chooser.
                    if (callList != null && callList.size() != 0) {
                        if (callList.size() == 1) {
                            appController.setCallLog(callList.get(0));
                            appController.selectTab(UiEvent.SELECT_CONTACTS);
                        } else {
                            showCallLogs(callList);
                            appController.switchView(UiEvent.TAB_PHONE);
                            contactsDialog.setCancelable(true);
                            contactsDialog.setCanceledOnTouchOutside(true);
                            contactsDialog.show();
                        }
                    } else {
                        appController.showDialogById(R.string.no_number);
                    }
                }
                break;

            case PICK_CONTACT_CALL_ADD:
                // 連絡先選択(着信名/ID用)の完了時
                setProcessing(true);
                if (resultCode == RESULT_OK) {
                    Uri contactUri = intent.getData();
                    CallLogData callLog = new CallLogData(resultCode, supportUrl, null, resultCode, resultCode, supportUrl);

                    // The number is taken from the call log row at selectedPosition, so that index
                    // must still be valid for the list's current adapter.
                    callLog.setDialNumber(((CallLogListData) callLogList.getAdapter().getItem(selectedPosition)).getNumber());
                    appController.setRingtoneUri(contactUri);
                    appController.setCallLog(callLog);

                    appController.selectTab(UiEvent.ADD_CONTACTS);
                }
                break;
            default:
                break;
        }

        // Reached by every case except the early return for a null contact pick.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
