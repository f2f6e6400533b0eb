/*
 * Models one smart recording scenario read from a JSON object with optX defaults and written back
 * with toJson. Times are kept as "HH:mm" strings. For kind 1 the ending time is derived from the
 * start plus operatingTime whenever either changes, and for other kinds it is set directly.
 * covers, getMinuteMask, isOvernight and getWeekMask work out which minutes of a day and which
 * weekday bits the range reaches, with an end of 00:00 read as minute 1440.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartRecording implements Cloneable {
    private int scenarioNum;
    private int kind;
    private boolean allDay;
    private String startingTime;
    private String endingTime;
    private int operatingTime;
    private boolean enabled;
    private int week;

    /**
     * A null object is logged and leaves every field at its Java default. scenarioKind 3 reads a
     * sensor-triggered range (defaults 08:00 to 17:00, 60 s); anything else becomes kind 1 with
     * only a start read (default 00:00, 180 s). Times are cut to their first five characters, so a
     * value shorter than five throws StringIndexOutOfBoundsException.
     */
    public SmartRecording(JSONObject sensorSettingsJson) {
        if (sensorSettingsJson == null) {
            CameraLogger.logErrorTrace("Can not create SmartRecording with json is null!!!");
            return;
        }
        scenarioNum = sensorSettingsJson.optInt("scenarioNum", 10);
        enabled = sensorSettingsJson.optBoolean("enable", true);
        week = sensorSettingsJson.optInt("week", 127);
        int defaultOperatingTime;
        int scenarioKind = sensorSettingsJson.optInt("scenarioKind", 1);
        if (scenarioKind == 3) {
            allDay = sensorSettingsJson.optBoolean("isAllDayofSensorPriod", true);
            kind = sensorSettingsJson.optInt("triggeredSensorKind", 4);
            startingTime = sensorSettingsJson.optString("startingTime", "08:00:00").substring(0, 5);
            endingTime = sensorSettingsJson.optString("endingTime", "17:00:00").substring(0, 5);
            defaultOperatingTime = 60;
        } else {
            startingTime = sensorSettingsJson.optString("startingTime", "00:00:00").substring(0, 5);
            kind = 1;
            allDay = false;
            defaultOperatingTime = 180;
        }
        // Must come last: setOperatingTime calls refreshEndingTime, which needs kind and
        // startingTime already set.
        setOperatingTime(sensorSettingsJson.optInt("operatingTime", defaultOperatingTime));
    }

    /**
     * Only for kind 1. Whole minutes of operatingTime are added to the start and wrapped at 1440,
     * e.g. "23:30" plus 3600 s gives 1410 + 60 = 1470, which wraps to 30 and "00:30"; leftover
     * seconds are dropped, so 90 s adds one minute.
     */
    private void refreshEndingTime() {
        if (kind == 1) {
            StringBuilder endingTime = new StringBuilder();
            int totalMin = (getStartMinutes() + operatingTime / 60) % 1440;
            int hour = totalMin / 60;
            if (hour < 10) {
                endingTime.append(0);
            }
            endingTime.append(hour + ":");

            int minute = totalMin % 60;
            if (minute < 10) {
                endingTime.append(0);
            }
            endingTime.append(minute);
            this.endingTime = endingTime.toString();
        }
    }

    public String getKindLabel(Context context) {
        switch (kind) {
            case 4:
                return context.getString(R.string.setting_device_kind_motion_sensor);
            case 5:
                return context.getString(R.string.setting_sound_sensor);
            case 6:
                return context.getString(R.string.setting_temperature_sensor);
            case 1:
                return context.getString(R.string.setting_schedule);
            default:
                return "";
        }
    }

    public static String formatDefaultRange() {
        return DeviceRepository.formatTimeDisplay("00:00:00") + " - " + DeviceRepository.formatTimeDisplay("00:00:00");
    }

    /**
     * Kind 1 is written as scenarioKind 1 with an empty endingTime; any other kind as scenarioKind
     * 3 with triggeredSensorKind. ":00" is appended to the stored times. A JSONException is
     * printed, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("scenarioNum", scenarioNum);
            String endingTimeValue;
            if (kind == 1) {
                json.put("scenarioKind", 1);
                json.put("startingTime", startingTime + ":00");
                endingTimeValue = "";
            } else {
                json.put("scenarioKind", 3);
                json.put("triggeredSensorKind", kind);
                json.put("startingTime", startingTime + ":00");
                endingTimeValue = endingTime + ":00";
            }
            json.put("endingTime", endingTimeValue);
            json.put("isAllDayofSensorPriod", allDay);
            json.put("operatingTime", operatingTime);
            json.put("week", week);
            json.put("enable", enabled);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Expects "HH:mm", since getStartMinutes parses characters 0–2 and 3–5.
     */
    public void setStartingTime(String startingTime) {
        this.startingTime = startingTime;
        refreshEndingTime();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getScenarioNum() {
        return scenarioNum;
    }

    /**
     * Ignored for kind 1, whose end is always derived from start and operatingTime.
     */
    public void setEndingTime(String endingTime) {
        if (kind != 1) {
            this.endingTime = endingTime;
        }
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public int getKind() {
        return kind;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public boolean isEnabled() {
        return enabled;
    }

    //Check the minute is covered by current sensor scenario.
    public boolean covers(int minute) {
        // A range with start after end wraps past midnight, e.g. 22:00–06:00 (1320 to 360) covers
        // minute 30 but not 720; equal start and end fall into that branch and cover every minute.
        if (getStartMinutes() < getEndMinutes()) {
            if (getStartMinutes() <= minute && minute < getEndMinutes()) {
                return true;
            }
        } else if (minute < getEndMinutes() || minute >= getStartMinutes()) {
            return true;
        }
        return false;
    }

    public int getOperatingTime() {
        return operatingTime;
    }

    public int getWeek() {
        return week;
    }

    /**
     * For overnight ranges each set bit also sets the next higher bit, and bit 6 wraps to bit 0:
     * week 1 becomes 3, and week 64 becomes 65. week must fit in seven bits, or the padding index
     * goes negative.
     */
    public int getWeekMask() {
        if (!isOvernight()) {
            return getWeek();
        }

        String workingMask = Integer.toBinaryString(week);
        StringBuilder resultMask = new StringBuilder("0000000");
        for (int i = 0; i < workingMask.length(); i++) {
            resultMask.setCharAt(resultMask.length() - workingMask.length() + i, workingMask.charAt(i));
        }

        StringBuilder extendedMask = new StringBuilder("0000000");
        for (int i = 0; i < 7; i++) {
            if ('1' == resultMask.charAt(i)) {
                extendedMask.setCharAt(i, '1');
                extendedMask.setCharAt(i == 0 ? 6 : i - 1, '1');
            }
        }
        return Integer.parseInt(extendedMask.toString(), 2);
    }

    public boolean isAllDay() {
        return allDay;
    }

    public String getStartingTime() {
        return startingTime;
    }

    public String getEndingTime() {
        return endingTime;
    }

    public String getTimeRangeText() {
        if (allDay && kind != 1) {
            return formatDefaultRange();
        } else {
            return getStartText() + " - " + getEndText();
        }
    }

    public String getStartText() {
        return DeviceRepository.formatTimeDisplay(getStartingTime());
    }

    public String getEndText() {
        return DeviceRepository.formatTimeDisplay(getEndingTime());
    }

    public String getDurationTextCompact() {
        // Kind 1 shows whole minutes only (150 s gives "2min"); other kinds add seconds after a
        // newline ("2min \n30sec").
        return kind == 1 ? (operatingTime / 60 + "min")
                : (operatingTime / 60 + "min "
                + "\n" + operatingTime % 60 + "sec");
    }

    public String getDurationText() {
        return kind == 1 ? (operatingTime / 60 + "min") : (operatingTime / 60 + "min " + operatingTime % 60 + "sec");
    }

    public int getKindIconRes() {
        return ScenarioManager.getIconResource(kind);
    }

    public int getKindLabelRes() {
        return ScenarioManager.getGrayIconResource(kind);
    }

    /**
     * Shallow copy; every field is a primitive or a String.
     */
    public SmartRecording copy() {
        try {
            return (SmartRecording) super.clone();
        } catch (CloneNotSupportedException e) {
            throw (new InternalError(e.toString()));
        }
    }

    //Return minutes of the start time.
    public int getStartMinutes() {
        // "08:15" gives 8 × 60 + 15 = 495.
        return Integer.parseInt(startingTime.substring(0, 2)) * 60 + Integer.parseInt(startingTime.substring(3, 5));
    }

    public void setOperatingTime(int operatingTime) {
        this.operatingTime = operatingTime;
        refreshEndingTime();
    }

    //Mask of minute is covered by current sensor scenario.
    public int[] getMinuteMask() {
        // One entry per minute from 0 to 1440 inclusive; an entry is 1 where covers returns true.
        int[] maskVal = new int[1441];
        for (int min = 0; min <= 1440; min++) {
            if (covers(min)) {
                maskVal[min] = 1;
            } else {
                maskVal[min] = 0;
            }
        }
        return maskVal;
    }

    public boolean isOvernight() {
        // Because an end of 00:00 counts as 1440, a range ending at midnight is never treated as
        // overnight.
        return getStartMinutes() > getEndMinutes();
    }

    //Return minutes of the end time.
    public int getEndMinutes() {
        int result = Integer.parseInt(endingTime.substring(0, 2)) * 60 + Integer.parseInt(endingTime.substring(3, 5));
        // Only midnight maps to 1440, which places it after every possible start minute.
        if (result == 0) {
            return 1440;//for all day sensor
        }
        return result;
    }
}
