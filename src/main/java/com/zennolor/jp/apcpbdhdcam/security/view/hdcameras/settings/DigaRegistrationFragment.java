/*
 * Runs the DIGA registration step: onCreateView hides the action bar, starts the scan animation,
 * shows the device label and asks for registration by posting the register event. What follows
 * arrives in one of two ways. A dialog type covers the SD notice and three error cases. A tag
 * event carries a base id and shows the completion or SD dialog once the in-use camera is
 * registered. Both paths first stop DIGA_REGISTRATION_TIMER if it is running. Any dialog button
 * dismisses the dialog and returns to the DIGA screen, and onDestroy shows the action bar again.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

public class DigaRegistrationFragment extends BaseSettingFragment {
    private ImageView scanIcon;
    /**
     * Frame animation taken from the scan image's drawable and started in onCreateView.
     */
    private AnimationDrawable scanAnimation;

    protected ModelInterface model = ModelInterface.getInstance();

    public static DigaRegistrationFragment newInstance(){
        return new DigaRegistrationFragment();
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA;
    }

    @Override
    public void onDialogType(HdcamerasDialogFactory.DialogType type) {
        // A result has arrived, so the registration timer is stopped before any dialog, even for
        // types the switch below ignores.
        if (model.isTimerStart(TIMER_TYPE.DIGA_REGISTRATION_TIMER) ) {
            CameraLogger.logTrace("[stopTimer]" + " DIGA_REGISTRATION_TIMER");
            model.stopTimer(TIMER_TYPE.DIGA_REGISTRATION_TIMER);
        }
        CameraLogger.logTrace("[ErrDialog] DIALOG_TYPE: "+ type);
        // Each of the four handled types builds its own factory and presenter and shows it; any
        // other type shows nothing.
        switch (type){
            case DIA166_DIGA_REGISTRATION_SD:
                HdcamerasDialogFactory digaRegisterdSd = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA166_DIGA_REGISTRATION_SD);
                DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), digaRegisterdSd);

                dialogPresenter.show();
                break;
            case DIA167_DIGA_REGISTRATION_ERROR_PASSWORD:
                HdcamerasDialogFactory passwordfactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA167_DIGA_REGISTRATION_ERROR_PASSWORD);
                DialogPresenter passdialogPresenter = new DialogPresenter(getActivity(), passwordfactory);

                passdialogPresenter.show();
                break;
            case DIA168_DIGA_REGISTRATION_ERROR_MAX:
                HdcamerasDialogFactory errorMaxDialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA168_DIGA_REGISTRATION_ERROR_MAX);
                DialogPresenter maxDialogPresenter = new DialogPresenter(getActivity(), errorMaxDialog);

                maxDialogPresenter.show();
                break;
            case DIA154_DIGA_REGISTRATION_ERROR:
                HdcamerasDialogFactory registrationFactory = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA154_DIGA_REGISTRATION_ERROR);
                DialogPresenter registrationPresenter = new DialogPresenter(getActivity(), registrationFactory);

                registrationPresenter.show();
                break;

            default:
                break;
        }
    }


    @Override
    public void onTagEvent(String tag) {
        // The tag is taken as the base id, and the camera is found by that id and the in-use
        // camera number.
        String currentBaseVianaId = tag;
        CameraInfo camera = settingsStore.findCameraByIndex(currentBaseVianaId, settingsStore.getInUseCameraNo());

        // Until the camera reports it is registered, the event is ignored and the timer keeps
        // running.
        if ( camera != null && camera.isDigaRegistered() ) {
           if ( model.isTimerStart(TIMER_TYPE.DIGA_REGISTRATION_TIMER)) {
               CameraLogger.logTrace("[stopTimer]" + " DIGA_REGISTRATION_TIMER");
               model.stopTimer(TIMER_TYPE.DIGA_REGISTRATION_TIMER);
           }
            // SDカード情報存在チェック
            BaseInformation baseInfo = settingsStore.getBaseInformationData(currentBaseVianaId);
            // Without base information the timer has already been stopped, but no dialog is shown.
            if (baseInfo == null) {
                return;
            }

            int status = baseInfo.getSdCardStatus();
            CameraLogger.logTrace("[notifyCameraInformation] SD_STATUS: "+ status);
            // Any non-zero SD status shows the SD card notice instead of the completion dialog
            if ( status == 0 ) {
                HdcamerasDialogFactory digaRegisterd = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA153_DIGA_REGISTRATION_COMP);
                DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), digaRegisterd);
                dialogPresenter.show();
            } else {
                HdcamerasDialogFactory digaRegisterdSd = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA166_DIGA_REGISTRATION_SD);
                DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), digaRegisterdSd);
                dialogPresenter.show();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button on every dialog this screen shows ends the same way: dismiss the dialog,
        // then go back to the DIGA screen.
        dismissCurrentDialog();
        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA);
    }


    @Override
    public void onClick(View v) {
        // Only a view whose id equals R.string.hdcameras_ok navigates back; any other click falls
        // through and does nothing.
        switch(v.getId()){
            case R.string.hdcameras_ok:
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA);
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStated) {

        View view = inflater.inflate(R.layout.hdcameras_diga_registration_2, container, false);
        ActionBar mActionBar =  getActivity().getActionBar();
        // The action bar stays hidden while registration runs and is restored in onDestroy.
        if (mActionBar != null) {
            settingsStore.hideActionBarAnimation(mActionBar);
            getActivity().getActionBar().hide();
        }
        scanIcon = (ImageView) view.findViewById(R.id.progressBarScan);
        // The scan image's drawable must be an AnimationDrawable, or this cast throws.
        scanAnimation = (AnimationDrawable) scanIcon.getDrawable();
        scanAnimation.start();

        TextView tmp = (TextView)view.findViewById(R.id.diga_machine);
        // Fills the diga_machine text with the settings store's device label.
        tmp.setText(settingsStore.getDeviceLabel());

        // Posting this event asks for DIGA registration; the view is returned right after, and
        // onDialogType and onTagEvent above react to what arrives later.
        viewController.postEvent(UiEvent.HDCAMERAS_DIGA_REGISTER);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the hide from onCreateView, so the action bar is visible again when this screen
        // goes away.
        ActionBar mActionBar =  getActivity().getActionBar();
        if (mActionBar != null) {
            settingsStore.hideActionBarAnimation(mActionBar);
            getActivity().getActionBar().show();
        }
    }
}
