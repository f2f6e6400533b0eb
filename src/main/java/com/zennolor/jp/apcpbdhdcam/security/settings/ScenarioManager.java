package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-recording triggers of the HD camera being set: the list read from the camera (kept as
 * the backup the screens edit) and the trigger kinds a new one can be made of.
 */
public class ScenarioManager {

    private static final ScenarioManager instance = new ScenarioManager();

    /** Trigger kinds: 1 schedule, 4 motion, 5 sound, 6 temperature. */
    private static final int[] TRIGGER_KINDS = {1, 4, 5, 6};

    private List<SmartRecording> backupScenarios = new ArrayList<>();

    public static ScenarioManager getInstance() {
        return instance;
    }

    /** The triggers read from the camera; empty until set. */
    public List<SmartRecording> getBackupScenarios() {
        return backupScenarios;
    }

    public void setBackupScenarios(List<SmartRecording> scenarios) {
        this.backupScenarios = (scenarios != null) ? scenarios : new ArrayList<SmartRecording>();
    }

    public void clearBackupScenarios() {
        backupScenarios.clear();
    }

    /** One new trigger of each kind, with the defaults SmartRecording gives, for the trigger picker. */
    public List<SmartRecording> getScenarios() {
        List<SmartRecording> scenarios = new ArrayList<>();
        for (int kind : TRIGGER_KINDS) {
            JSONObject json = new JSONObject();
            try {
                if (kind == 1) {
                    json.put("scenarioKind", 1);
                } else {
                    json.put("scenarioKind", 3);
                    json.put("triggeredSensorKind", kind);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            scenarios.add(new SmartRecording(json));
        }
        return scenarios;
    }

    /** The repeat days of a week mask (bit 1 Sunday to bit 64 Saturday). */
    public static String getWeekdayLabel(int week) {
        return DeviceInfo.getWeekdayNames(week);
    }

    public static int getIconResource(int kind) {
        switch (kind) {
            case 1:
                return R.drawable.mt_schedule;
            case 4:
                return R.drawable.mt_motion;
            case 6:
                return R.drawable.mt_temp;
            default:
                // sound (5): res has no sound trigger icon of its own, the generic sensor one stands
                return R.drawable.mt_sensor;
        }
    }

    /** The icon of a disabled trigger. */
    public static int getGrayIconResource(int kind) {
        switch (kind) {
            case 1:
                return R.drawable.mt_schedule_gray;
            case 4:
                return R.drawable.mt_motion_gray;
            case 6:
                return R.drawable.mt_temp_gray;
            default:
                return R.drawable.mt_sensor_gray;
        }
    }
}
