/*
 * Shows the DIGA settings page with three items: registration, send mode and deregistration.
 * onSettingRefresh sets their enabled state and colours from network access and from the in-use
 * camera's registration flag. Registration moves to the search screen, send mode opens a
 * single-choice dialog, and deregistration opens a confirmation dialog; a confirmed choice posts a
 * UI event and shows a please-wait dialog. Replies come back as WebSocket results for two request
 * codes, or as tag events for the current base, which dismiss the progress dialog and refresh the
 * page. Views are bound in onViewCreated, not onCreateView, and must be bound before the first
 * refresh.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.SingleChoiceDialog2;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class DigaSettingFragment extends BaseSettingFragment {
    View registrationItem;
    View sendModeItem;
    View deregistrationItem;

    TextView registrationTitle;
    TextView registrationSubtitle;
    TextView sendModeTitle;
    TextView sendModeSubtitle;
    TextView deregistrationTitle;

    /**
     * Last forward mode read from the camera: 1 means selective transfer, any other value means
     * transfer all. onClick uses it to preselect the dialog entry.
     */
    private int transferMode = 0;
    /**
     * Created anew on each send-mode click and null until the first one; onIntEvent ignores values
     * while it is null.
     */
    private SingleChoiceDialog2 modeDialog;

    /**
     * Dialog entries loaded from resources once and kept for later views of this fragment.
     */
    private String[] modeValues;

    public static DigaSettingFragment newInstance(){
        return new DigaSettingFragment();
    }

    private void bindViews(View view) {
        registrationItem = view.findViewById(R.id.item_diga_registaration);
        sendModeItem = view.findViewById(R.id.item_diga_send_mode);
        deregistrationItem = view.findViewById(R.id.item_diga_deregistaration);

        registrationItem.setOnClickListener(this);
        sendModeItem.setOnClickListener(this);
        deregistrationItem.setOnClickListener(this);

        registrationTitle= (TextView) view.findViewById(R.id.title_diga_registaration);
        registrationSubtitle= (TextView) view.findViewById(R.id.subtitle_diga_registaration);
        sendModeTitle= (TextView) view.findViewById(R.id.title_diga_send_mode);
        sendModeSubtitle= (TextView) view.findViewById(R.id.subtitle_diga_send_mode);
        deregistrationTitle= (TextView) view.findViewById(R.id.title_diga_deregistaration);
        // Loaded only on the first bind, so recreated views reuse the same array.
        if (modeValues == null) {
            modeValues = settingActivity.getResources().getStringArray(R.array.hdcameras_diga_mode_value_array);
        }
    }

    @Override
    public void onSettingRefresh() {
        // With no matching camera the refresh stops, and the views keep their current state.
        CameraInfo camera = settingsStore.findCameraByIndex(settingsStore.getBaseVianaId(), settingsStore.getInUseCameraNo());
        if (camera == null) {
            return;
        }
        // Access decides the registration item. The registration flag below then decides the
        // send-mode item and overrides the deregistration item. For example, an unregistered
        // camera keeps deregistration disabled even with access allowed, and a registered camera
        // enables it even without access.
        if (networkManager.isAccessAllowed()) {
            registrationTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
            registrationSubtitle.setTextColor(getResources().getColor(R.color.hdcameras_blue_text_mode));
            registrationItem.setEnabled(true);
            deregistrationTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
            deregistrationItem.setEnabled(true);
        } else {
            registrationTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            registrationSubtitle.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            registrationItem.setEnabled(false);
            deregistrationTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            deregistrationItem.setEnabled(false);
        }
        if(camera.isDigaRegistered()){
            registrationSubtitle.setText(R.string.hdcameras_registered);
            sendModeTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
            sendModeSubtitle.setTextColor(getResources().getColor(R.color.hdcameras_blue_text_mode));
            sendModeItem.setEnabled(true);
            deregistrationItem.setEnabled(true);
            deregistrationTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_title));
        }else{
            registrationSubtitle.setText(R.string.hdcameras_unregistered);
            sendModeTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            sendModeSubtitle.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
            sendModeItem.setEnabled(false);
            deregistrationItem.setEnabled(false);
            deregistrationTitle.setTextColor(getResources().getColor(R.color.hdcameras_text_disable_improvement));
        }
        // Cached for onClick, so the send-mode dialog opens on the current mode.
        this.transferMode = camera.getDigaForwardMode();

        // Mode 1 shows the selective-transfer text; 0 or any other value shows transfer all.
        if(transferMode==1){
            sendModeSubtitle.setText(R.string.hdcameras_dropbox_selective_transfer);
        }else{
            sendModeSubtitle.setText(R.string.hdcameras_dropbox_transfer_all);
        }
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        // This page reports the recording-with-sound screen as its setting item.
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_WITH_SOUND;
    }

    @Override
    protected void onWebSocketResult(WebSocketMessage event, int result) {
        CameraLogger.logTrace("request=" + event.getRequestCode() + " result=" + result);
        // Both expected request codes dismiss the progress dialog and hand the message to
        // checkResponse; any other code is only logged as an error.
        switch (event.getRequestCode()) {
            case 30411:
            case 30823:
                dismissProgressDialog();
                checkResponse(event);
                break;
            default:
                CameraLogger.logErrorTrace("Invalid response/notify. request=" + event.getRequestCode() + " result=" + result);
                break;
        }
    }

    @Override
    protected void onTagEvent(String tag) {
        super.onTagEvent(tag);
        // The super call runs for every tag, but only an event for the current base id refreshes
        // the page; TextUtils.equals also counts two nulls as equal.
        if(TextUtils.equals(settingsStore.getBaseVianaId(), tag)){
            dismissProgressDialog();
            onSettingRefresh();
        }
    }

    @Override
    public void onIntEvent(int value) {
        CameraLogger.logTrace("click OK on diaglog fragment !!!"+value);
        // The chosen index is written into the dialog first, so the check below reads the user's
        // choice.
        if(modeDialog != null){
            modeDialog.setSelectedIndex(value);
        }else {
            return;
        }
        // Acts only when the open dialog is the mode selector. Worked case: index 1 gives mode 0,
        // which is stored before the event is posted and the please-wait dialog appears.
        if(SingleChoiceDialog2.DialogType.SET186_SELECT_DIGA_MODE.name().equals(dialogTag)){
            // The first list entry stands for transfer mode 1, every other entry for mode 0
            int modeValue = 1;
            if (modeDialog.getSelectedIndex() != 0) {
                modeValue=0;
            }
            settingsStore.setTransferMode(modeValue);
            viewController.postEvent(UiEvent.HDCAMERAS_DIGA_SET_TRANSFERMODE);
            showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dialogTag tells which dialog the button belongs to. For deregistration, the positive
        // button posts the event and shows a please-wait dialog, the negative button only
        // dismisses, and any other button returns without dismissing.
        if(HdcamerasDialogFactory.DialogType.DIA151_DIGA_DEREGISTRATION.name().equals(dialogTag)){
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    viewController.postEvent(UiEvent.HDCAMERAS_DIGA_DEREGISTER);
                    showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.SET009_DEREGISTRATION_PLEASE_WAIT);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    return;
            }
            dialog.dismiss();
        }else if(SingleChoiceDialog2.DialogType.SET186_SELECT_DIGA_MODE.name().equals(dialogTag)){
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    int modeValue = 1;
                    if (modeDialog.getSelectedIndex() != 0) {
                        modeValue=0;
                    }
                    settingsStore.setTransferMode(modeValue);
                    viewController.postEvent(UiEvent.HDCAMERAS_DIGA_SET_TRANSFERMODE);
                    showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
                    break;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        DialogConfig dialogConfig;
        switch (v.getId()) {
            // Registration needs no dialog, so it switches screens and returns before showDialog.
            case R.id.item_diga_registaration:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA_SEARCH);
                return;
            case R.id.item_diga_send_mode:
                modeDialog = new SingleChoiceDialog2(SingleChoiceDialog2.DialogType.SET186_SELECT_DIGA_MODE);
                // Preselects the entry matching the cached mode: mode 1 is index 0 and any other
                // mode is index 1, the inverse of the mapping in onIntEvent.
                if (this.transferMode == 1) {
                    modeDialog.setSelectedIndex(0);
                }else{
                    modeDialog.setSelectedIndex(1);
                }
                modeDialog.setItems(modeValues);
                dialogConfig = modeDialog;
                break;
            case R.id.item_diga_deregistaration:
                dialogConfig = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA151_DIGA_DEREGISTRATION);
                break;
            default:
                return;
        }
        // Reached only for the send-mode and deregistration items, both shown through the base
        // class's showDialog.
        showDialog(dialogConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdcameras_diga_machine_2, container, false);

        ActionBarFactory actionBarFactory = new ActionBarFactory();
        actionBarFactory.createActionBar(settingActivity, ActionBarFactory.ActionBarScreen.SETTING_RECORDING_DIGA);
        // If the connection handler's current screen result is DIGA_INITIAL, opening this page
        // posts the event that ends that initial state.
        if(ConnectionEventHandler.getInstance().getCurrentState().getScreenResult() == ScreenResult.DIGA_INITIAL){
            viewController.postEvent(UiEvent.HDCAMERAS_DIGA_INITIAL_END);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // DigaRegistrationFragment hides the action bar, so it is shown again here whenever this
        // page resumes.
        ActionBar mActionBar = getActivity().getActionBar();
        if (mActionBar != null) {
            settingsStore.hideActionBarAnimation(mActionBar);
            getActivity().getActionBar().show();
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Views must be bound before the refresh, which writes to them.
        bindViews(v);
        onSettingRefresh();
    }
}
