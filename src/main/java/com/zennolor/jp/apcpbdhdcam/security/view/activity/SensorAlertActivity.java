/*
 * Shows an incoming sensor alarm. onCreate loads the notification settings, and
 * startOutsideHouseConnect picks the label, icon and entry-delay notice from their priority, then
 * schedules a check 5 seconds later that fires HTTP_REQUEST while the alarm is showing. Alert
 * updates arrive through verifyLink, which on the handler thread redraws and replays the sound for
 * a changed alert, schedules another check, or closes the screen. The stop button sends a request
 * under SENSOR_ALERT_STOP, and any response closes the screen. alarmStopped keeps pending checks
 * and repeated stops from acting after that.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceAlert;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

public class SensorAlertActivity extends HdcamConnectBaseActivity implements View.OnClickListener {

    private SecurityNotifier notifier = SecurityNotifier.getInstance();

    /**
     * Snapshot of the alert being shown; replaced only when recordUserInteraction sees a changed
     * alert.
     */
    private NotificationSettings sensorData;

    private boolean showEntryDelay = false;
    /**
     * Set by stopAlarm and finishAlert, and read by the delayed check and by stopAlarm, so neither
     * acts after the alarm has ended.
     */
    private boolean alarmStopped;
    private int alertMode; // 1:EntryDelay表示, 2:EntryDelay非表示
    /**
     * Alarm stream level read in onCreate and passed as both channel volumes to play.
     */
    private int alarmVolume = 0;
    private SoundPool soundPool;
    private int alarmSoundId;

    private TextView deviceLabel;
    private ImageView alertIcon;
    private TextView entryDelayLabel;
    private TextView stopButton;

    @Override
    public void verifyLink() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                recordUserInteraction();
            }
        });
    }

    /**
     * On SENSOR_ALERT, alert kind 0 or a shown priority of 12 or 13 closes the screen. A changed
     * device, or kind 2 arriving while the entry-delay notice is shown, stores the new alert,
     * reloads the settings, redraws and plays the sound. Anything else just schedules the next
     * check. On SENSOR_ALERT_STOP the data is refreshed and the screen closed.
     */
    private void recordUserInteraction() {
        boolean leftHouse = false;
        switch (appController.getScreenState()) {
            case SENSOR_ALERT:
                DeviceAlert alert = appSettings.getAlert();
                int alertKind = alert.getAlertKind();
                if (alertKind == 0) {
                    leftHouse = true;
                    break;
                }
                int priority = sensorData.getPriority();
                if (priority != 12 && priority != 13) {
                    boolean changed = false;
                    // A device counts as changed only when both the kind and the number differ
                    // from the ones shown.
                    if (alert.getDeviceKind() != sensorData.getLegacyNumber()
                            && alert.getDeviceNo() != sensorData.getTimeout()) {
                        CameraLogger.logTrace("=> Change Device!");
                        changed = true;
                    }

                    if (alertKind == 2 && alertMode == 1) {
                        CameraLogger.logTrace("=> Change Alert!");
                        changed = true;
                    }
                    if (changed) {
                        appSettings.updateStatus(alert);
                        sensorData = appSettings.getNotificationSettings();
                        // Redrawing also schedules the next check, so this path needs no separate
                        // call.
                        startOutsideHouseConnect();
                        requestGpsUpdates();
                    } else {
                        createLocationCallback();
                    }
                    return;
                } else {
                    leftHouse = true;
                }
                break;

            case SENSOR_ALERT_STOP:
                refreshAll();
                leftHouse = true;
                break;
        }
        if (leftHouse) {
            finishAlert();
        }
    }

    private void startOutsideHouseConnect() {
        int priority = sensorData.getPriority();

        // Priority 14 shows the call text. Other priorities prefix the message with the entry
        // text, unless the entry value is 31, which leaves the message alone.
        if (priority == 14) { // call
            deviceLabel.setText(getString(R.string.alert_call));
        } else {
            int entryAlert = sensorData.getLegacyA();
            String entryTitle = (entryAlert != 31) ? (appSettings.getEntryText(entryAlert) + " : ") : "";
            deviceLabel.setText(entryTitle + sensorData.getMessage());
        }

        // Start value kept by the priorities that only set the entry-delay flag, 17 and 22.
        int id = R.drawable.sa_garagesensor;
        CameraLogger.logTrace("=> viewDisplaySwitching state=" + priority);
        showEntryDelay = false;
        // Example: priority 6 shows the motion icon with the entry-delay notice, so alertMode
        // becomes 1 and no sound plays; priority 5 shows the red motion icon, so alertMode becomes
        // 2 and the sound may play.
        switch (priority) {
            case 1:
                id = R.drawable.sa_window_open_red;
                break;
            case 2:
                id = R.drawable.sa_window_open;
                showEntryDelay = true;
                break;
            case 3:
                id = R.drawable.sa_door_red;
                break;
            // Priority 4 sets the flag and falls into default. So it, and every unlisted priority
            // such as 12, 13, 15, 27 or 28, shows the door icon; only 4 also gets the notice.
            case 4:
                showEntryDelay = true;
                // fall through
            default:
                id = R.drawable.sa_door;
                break;
            case 5:
                id = R.drawable.sa_motion_red;
                break;
            case 6:
                id = R.drawable.sa_motion;
                showEntryDelay = true;
                break;
            case 7:
                id = R.drawable.sa_cameraalert_red;
                break;
            case 8:
                id = R.drawable.sa_cameraalert;
                showEntryDelay = true;
                break;
            case 9:
                id = R.drawable.sa_glassbreak_red;
                break;
            case 10:
                id = R.drawable.sa_glassbreak;
                showEntryDelay = true;
                break;
            case 11:
                id = R.drawable.sa_waterleak_red;
                break;
            case 14:    // call
                id = R.drawable.sa_kcr_red;
                break;
            case 16:
            case 18:
            case 21:
                id = R.drawable.sa_garagesensor_red;
                break;
            case 17:
            case 22:
                showEntryDelay = true;
                break;
            case 19:    // Smart Light
                id = R.drawable.sa_sensorlight_alert_red;
                break;
            case 20:    // Smart Light Close
                id = R.drawable.sa_sensorlight_alert;
                showEntryDelay = true;
                break;
            case 23:    // Smart Switch
            case 25:
                id = R.drawable.sa_smartswitch_alert_red;
                break;
            case 24:    // Smart Switch Close
            case 26:
                showEntryDelay = true;
                id = R.drawable.sa_smartswitch_alert;
                break;
            case 29:
                id = R.drawable.hdcam_sa_hdcam_alert_red;
                break;
            case 30:
                id = R.drawable.hdcam_sa_hdcam_lightblue;
                showEntryDelay = true;
                break;
        }
        alertIcon.setImageResource(id);

        if (showEntryDelay) {
            entryDelayLabel.setVisibility(View.VISIBLE);
            // alertMode lets recordUserInteraction notice a kind 2 alert replacing one that showed
            // the notice.
            alertMode = 1;
        } else {
            entryDelayLabel.setVisibility(View.INVISIBLE);
            alertMode = 2;
        }
        createLocationCallback();
    }

    private void createLocationCallback() {
        // A one-shot delay of 5000 ms. When it fires it re-reads alarmStopped and the screen
        // state, so a stop or screen change in between cancels its effect. Each further round
        // needs another call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { // 5sec.
                if (!alarmStopped && appController.getScreenState() == ScreenId.SENSOR_ALERT) {
                    CameraLogger.logTrace("getSensorAlertData");
                    appController.selectTab(UiEvent.HTTP_REQUEST);
                }
            }
        }, 5000);
    }
    private void requestGpsUpdates() {
        // Silent while the entry-delay notice shows and in any ringer mode other than normal.
        // Otherwise the sound plays once (loop 0) at normal rate with priority 0.
        if (!showEntryDelay) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            CameraLogger.logDebug("RingerMode:" + am.getRingerMode());
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {// 通常モード
                soundPool.play(alarmSoundId, alarmVolume, alarmVolume, 0, 0, 1f);
            }
        }
    }

    private void stopAlarm() {
        // Guarded so a second tap neither releases the pool again nor sends another request. The
        // key is set before HTTP_REQUEST so that the request goes out under SENSOR_ALERT_STOP. The
        // notifier's sensor action flags for the current base are reset afterwards.
        if (!alarmStopped) {
            soundPool.release();
            alarmStopped = true;
            appController.resetSetupIfNeeded();
            appController.setViewKey(ScreenId.SENSOR_ALERT_STOP); // 停止
            appController.selectTab(UiEvent.HTTP_REQUEST);
            int id = appSettings.getCurrentBaseNo();
            notifier.resetDeviceActionFlags(this, id, "sensor");
        }
    }

    private void finishAlert() {
        soundPool.release();
        soundPool.unload(alarmSoundId);
        // Marks the alarm stopped so that any check already posted does nothing.
        alarmStopped = true;
        appController.selectTab(UiEvent.START_HOMESECURITY_TOP);
    }

    @Override
    public void handleResponse(int responseCode, int resultCode, JSONObject dataJS, UiEvent event) {
        // Any response, whatever its codes, refreshes the data and closes the alert.
        refreshAll();
        finishAlert();
    }

    @Override
    public void onGeofenceToggled() {
    }

    @Override
    public void onGeofenceEditClicked() {
    }

    @Override
    public void onTemperatureHelpClick() {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stopButton:
                stopButton.setBackgroundResource(R.drawable.bt_green_act);
                stopButton.setTextColor(getResources().getColor(R.color.hmdect_pure_white));
                stopAlarm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSensorAlertTitle();
        setContentView(R.layout.sensor_alert);

        deviceLabel = (TextView) findViewById(R.id.TextViewDevice);
        alertIcon = (ImageView) findViewById(R.id.ImageViewAlert);
        entryDelayLabel = (TextView) findViewById(R.id.TextViewEntryDelay);
        stopButton = (TextView) findViewById(R.id.stopButton);
        stopButton.setOnClickListener(this);

        // When this returns true, setup ends here, before the sound pool and the alert data are
        // set up.
        if (getActionBarSubTitleView()) {
            return;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        alarmVolume = am.getStreamVolume(AudioManager.STREAM_ALARM);
        // One stream at a time on the alarm stream, so the alarm volume settings govern the sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int soundId,
                                       int status) {
                // Status 0 means the sample loaded. The listener then waits one second before
                // trying to play, subject to the same entry-delay and ringer checks.
                if (status == 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    requestGpsUpdates();
                }
            }
        });
        sensorData = appSettings.getNotificationSettings();
        startOutsideHouseConnect();
        appSettings.setNotifyOnly(true);
        alarmStopped = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev) {
        // Back is forwarded to the controller as a BACK event when the key is released, and the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appController.switchViewItem(UiEvent.BACK);
            return true;
        }
        return super.onKeyUp(keyCode, ev);
    }
}
