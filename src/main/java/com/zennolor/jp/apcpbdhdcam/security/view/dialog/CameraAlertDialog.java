/*
 * Shows a modal alert for a camera event held in CameraSettings and sounds an alarm while it is on
 * screen. A caller first calls shouldShowAlert, which filters by connection, alert source, device,
 * screen and priority and keeps the alert. loadAlertData then maps the alert's priority to
 * dialogId and copies its temperatures, and only then is the fragment shown, because
 * onCreateDialog builds the title and body from dialogId. Showing starts the tone and a timeout
 * timer, any dismissal stops them, and the OK button also reports the close to ViewManager.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.RING_PATTERN;
import com.zennolor.jp.apcpbdhdcam.model.TONE_TYPE;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings2;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.camera.CameraBaseActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;

@Deprecated
public class CameraAlertDialog extends DialogFragment implements DialogInterface.OnClickListener{
    /**
     * Process-wide singletons fetched once per fragment; shouldShowAlert and startAlarm read and
     * change the shared settings through them.
     */
    private ViewManager viewController = ViewManager.getInstance();
    private ModelInterface model = ModelInterface.getInstance();
    private CameraSettings settings = CameraSettings.getInstance();
    private ConnectionEventHandler cameraManager = ConnectionEventHandler.getInstance();

    // 1 = temperature alert, 2 = sound detection alert, 3 = cold alert
    private int dialogId;
    /**
     * Display unit label; it is assigned only in the temperature branch of onCreateDialog, and
     * formatTemperature needs it set before it runs.
     */
    private String temperatureUnit;

    /**
     * Raw readings copied from the alert by loadAlertData and converted for display by
     * formatTemperature.
     */
    private int temperature;
    private int tempUpper;
    private int tempLower;

    private Dialog dialog = null;
    private CountDownTimer alarmTimer = null;
    /**
     * Alert kept by shouldShowAlert for loadAlertData; it stays null until shouldShowAlert gets
     * past its connection check.
     */
    private NotificationSettings alertInfo;

    /**
     * Public no-argument constructor, so the framework can instantiate the fragment; newInstance
     * wraps it and attaches an empty arguments bundle.
     */
    public CameraAlertDialog(){};

    public static CameraAlertDialog newInstance(){
        CameraAlertDialog newDialogFragment = new CameraAlertDialog();
        Bundle args = new Bundle();
        newDialogFragment.setArguments(args);
        return newDialogFragment;
    }

    /**
     * Runs only for the OK button. Closing with the back key goes through onDismiss alone, so the
     * ViewManager notice and the GPS reset happen only on OK.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ViewManager.getInstance().onAlertDialogClosed();
        CameraSettings.getInstance().setGpsEnabled(false);
    }

    /**
     * Builds the dialog from dialogId. An id outside 1 to 3, such as the initial 0 when
     * loadAlertData found no matching priority, gives an empty title and message with only the OK
     * button.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = "";
        String message = "";
        View view = null;

        //if the message need udpate, set it here.
        switch (dialogId){
            case 1:
                temperatureUnit = SecuritySettingUtility.getStringOrDefault(getActivity().getContentResolver(), "\uff54emperature_unit", "");

                // A stored "C" is replaced by R.string.temp_f for the USA area code and by
                // R.string.temp_c otherwise; any other stored value is used as the label
                // unchanged.
                if(temperatureUnit.equals("C"))
                    temperatureUnit = (settings.getRegion() == AREA_CODE.USA.getCode()) ? getString(R.string.temp_f) : getString(R.string.temp_c);

                title = getString(R.string.temperature_alert);
                String tempCurrent = formatTemperature(temperature);
                String tempUp = formatTemperature(tempUpper);
                String tempDown = formatTemperature(tempLower);
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.dialog_temperature_alert, null);
                ((TextView)view.findViewById(R.id.temperature)).setText(tempCurrent);
                ((TextView)view.findViewById(R.id.tempUpper)).setText(tempUp);
                ((TextView)view.findViewById(R.id.tempLower)).setText(tempDown);
                break;
            case 2:
                title = getString(R.string.sound_detection_alert);
                message = getString(R.string.sound_detection_alert_message);
                break;
            case 3:
                title = getString(R.string.cold_alert);
                message = getString(R.string.cold_alert_message);
                break;
            default:
                break;
        }
        // The inflated temperature layout takes the place of the message; ids 2 and 3 show the
        // plain message.
        if(view != null)
            builder.setView(view);
        else
            builder.setMessage(message);

        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.ok), this);

        dialog = builder.create();
        if(dialog != null){
            // The alarm starts when the window actually appears rather than when it is built, and
            // onShow runs again on each showing.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    startAlarm();
                }
            });

            // Taps outside the dialog do not close it, so the alarm keeps running until the dialog
            // is dismissed.
            dialog.setCanceledOnTouchOutside(false);
        }

        return dialog;
    }

    /**
     * Only a unit equal to R.string.temp_c goes through decodeTemperature and Math.round. Every
     * other unit goes through toFahrenheit, including "C", which is first rewritten to
     * R.string.temp_f. The unit text is then appended to the number.
     */
    public String formatTemperature(int temperature){
        if(temperatureUnit.equals("C"))
            temperatureUnit = getString(R.string.temp_f);

        String tmp = String.valueOf(temperature);
        String result;
        if(temperatureUnit.equals(getString(R.string.temp_c)))
            //with Celsius
            result = String.valueOf(Math.round(CameraBaseActivity.decodeTemperature(Integer.parseInt(tmp))));
        else
            //with fahrenheit 
            result = String.valueOf(CameraBaseActivity.toFahrenheit(Integer.parseInt(tmp)));

        return result+temperatureUnit;
    }

    /**
     * Every dismissal, whether by OK, the back key or code, stops the tone and cancels the timer,
     * so its onFinish never fires after the dialog is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        CameraLogger.logTrace("[CAMERA_LOG] ["+getClass().getSimpleName()+"] DialogId:"+dialogId);

        super.onDismiss(dialog);

        model.stopTone();
        if(alarmTimer != null){
            alarmTimer.cancel();
            alarmTimer = null;
        }
    }

    /**
     * Priority 6 gives dialogId 3 and priority 4 gives 2. Priority 5 gives 1 and also copies the
     * current, upper and lower temperatures. Other priorities, or a null alert, leave dialogId and
     * the temperatures as they were.
     */
    public void loadAlertData(){
        if(alertInfo != null){
            switch(alertInfo.getPriority()){
                case 6:
                    dialogId = 3;
                    break;
                case 4:
                    dialogId = 2;
                    break;
                case 5:
                    dialogId = 1;
                    temperature = alertInfo.getTemperature();
                    tempUpper = alertInfo.getUpperLimit();
                    tempLower = alertInfo.getLowerLimit();
                    break;
            }
        }
    }

    /**
     * Returns false while connected, when there is no alert, or when the alert's legacy value is
     * not "camera". For any device type other than the outdoor baby camera, passing these checks
     * is enough to return true.
     */
    public boolean shouldShowAlert(){
        if(settings.isConnected()) {
            return false;
        }

        alertInfo = settings.getLegacyHub();
        if(alertInfo == null){
            return false;
        }

        if(!alertInfo.getLegacyValue().equals("camera")){
            return false;
        }

        // With the outdoor baby camera, only alerts of the current camera that fit the shown screen
        if(cameraManager.getCurrentState().getDeviceType() == ScreenResult.OUTDOOR_BABY_CAMERA) {
            try {
                CameraSettings2 settings2 = CameraSettings2.getInstance();

                // The alert's getTimeout value is matched against the current camera's deviceNo,
                // so alerts from other cameras are dropped.
                if(alertInfo.getTimeout() != settings2.currentCamera.getInt("deviceNo"))
                    return false;

                // On the outdoor camera screen only priority 6 passes, and on the baby monitor
                // screen only 4 and 5; on any other screen every priority passes.
                if(viewController.getScreenState() == ScreenId.OUTDOOR_CAMERA) {
                    if (alertInfo.getPriority() != 6) {
                        return false;
                    }
                }
                else{
                    if (viewController.getScreenState() == ScreenId.BABY_MONITOR) {
                        if (alertInfo.getPriority() != 4 &&
                                alertInfo.getPriority() != 5) {
                            return false;
                        }
                    }
                }
            }catch(JSONException ex){
                // If deviceNo cannot be read, the alert is not shown.
                ex.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Called from onShow. It sets the force-update flag, then for ids 1 and 2 plays the indoor
     * alarm tone and starts a 180000 ms timer whose 100000 ms ticks do nothing. If the dialog is
     * still open after 180 seconds, onFinish calls notifyActivityPhotoResult. Id 3 gets neither
     * tone nor timer, and the "camera" device action flags are reset in every case.
     */
    public void startAlarm(){
        settings.setForceUpdate(true);

        if(dialogId==1 || dialogId==2) {
            model.playTone(TONE_TYPE.INDOOR_CAMERA_ALARM, null, RING_PATTERN.NORMAL);
            alarmTimer = new CountDownTimer(180000, 100000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    viewController.notifyActivityPhotoResult();
                }
            }.start();
        }

        SecurityNotifier.getInstance().resetDeviceActionFlags(viewController.getActivityContext(), settings.getCurrentBaseNo(), "camera");
    }
}
