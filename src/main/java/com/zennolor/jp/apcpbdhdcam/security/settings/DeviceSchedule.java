/*
 * Models one device's schedule: the active time window, the linked sensor and the link duration,
 * parsed from JSON or built from sensor fields alone. Times arrive as "HH:mm" strings and are
 * split into hour and minute fields. After each change, updateStartText or updateEndText turns
 * those fields back into padded strings and display text, with startState and endState deciding
 * between 24-hour text and DeviceRepository.formatTimeDisplay. Durations are measured in seconds
 * and wrap past midnight. For kind 2, setStartTime hands the previous duration to extendEndTime to
 * place the end.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule settings of a device.
 * The class includes the device, start time and end time of the schedule,
 * the linked sensor and the link settings.
 */
public class DeviceSchedule {
    private boolean indoorCamera;
    private int deviceAreaNo;
    private int deviceKind;
    private int deviceNo;
    private String deviceName;
    private boolean scheduleSetting;
    /**
     * Rewritten as zero-padded "HH:mm" by updateStartText, so after construction or setStartTime
     * it matches startHour and startMinute.
     */
    private String scheduleStart;
    private String scheduleEnd;
    /**
     * When false, the JSON constructor resets every sensor field and linkTime.
     */
    private boolean linkSetting;
    private int sensorAreaNo;
    /**
     * -1 when the key is absent or linking is off.
     */
    private int sensorKind;
    private int sensorNo;
    private String sensorName;
    /**
     * 60 when the key is missing or linking is off.
     */
    private int linkTime;
    private int startHour;
    private int startMinute;
    /**
     * 0 after JSON parsing; only setStartTime gives it another value, and seconds never appear in
     * the text.
     */
    private int startSecond;
    private String startText;
    // 0: AM, 1: PM, 2: 24時間表示
    private int startState;
    private int endHour;
    private int endMinute;
    private int endSecond;
    private String endText;
    // 0: AM, 1: PM, 2: 24時間表示
    private int endState;

    /**
     * Instantiates a new Device schedule.
     *
     * @param sensorKind   the sensor kind
     * @param sensorAreaNo the sensor area no
     * @param sensorNo     the sensor no
     * @param sensorName   the sensor name
     */
    public DeviceSchedule(int sensorKind, int sensorAreaNo, int sensorNo, String sensorName) {
        // Sets only the linked sensor; times stay 0, and the text fields and device name stay null
        // until setters run.
        this.sensorKind = sensorKind;
        this.sensorAreaNo = sensorAreaNo;
        this.sensorNo = sensorNo;
        this.sensorName = sensorName;
    }

    /**
     * Instantiates a new Device schedule.
     *
     * @param deviceObj the device obj
     * @throws JSONException the json exception
     */
    public DeviceSchedule(JSONObject deviceObj) throws JSONException {
        // deviceKind, deviceNo, deviceName, scheduleStart and scheduleEnd are required and throw
        // JSONException when missing; the other keys fall back to the defaults given here.
        deviceKind = deviceObj.getInt("deviceKind");
        indoorCamera = DeviceRepository.getBooleanOrDefault(deviceObj, "isIndoorCamera", false);
        deviceAreaNo = DeviceRepository.getIntOrDefault(deviceObj, "deviceAreaNo", 31);
        deviceNo = deviceObj.getInt("deviceNo");
        deviceName = deviceObj.getString("deviceName");
        scheduleSetting = DeviceRepository.getBooleanOrDefault(deviceObj, "scheduleSetting", false);
        scheduleStart = deviceObj.getString("scheduleStart");
        scheduleEnd = deviceObj.getString("scheduleEnd");
        linkSetting = DeviceRepository.getBooleanOrDefault(deviceObj, "linkSetting", false);
        sensorKind = DeviceRepository.getIntOrDefault(deviceObj, "sensorKind", -1);
        sensorAreaNo = DeviceRepository.getIntOrDefault(deviceObj, "sensorAreaNo", 31);
        sensorNo = DeviceRepository.getIntOrDefault(deviceObj, "sensorNo", -1);
        sensorName = DeviceRepository
                .getStringOrDefault(deviceObj, "sensorName", "");
        linkTime = DeviceRepository.getIntOrDefault(deviceObj, "linkTime", 60);
        // With linking off, the sensor fields end as kind -1, area 31, number -1, an empty name
        // and linkTime 60, whatever the JSON held.
        if (!linkSetting) {
            if (this.deviceKind == 2) {
                sensorNo = deviceNo;
                sensorKind = indoorCamera ? 4 : 3;
            }
            linkTime = 60;
            sensorKind = -1;
            sensorAreaNo = 31;
            sensorNo = -1;
            sensorName = "";
        }
        // 種別3のデバイスはデバイス名と同じセンサー名を表示させない
        if (deviceKind == 3 && sensorName.equals(deviceName)) {
            sensorName = "";
        }

        // 存在しないENTRYの場合その他(31)にする
        if (!DeviceRepository.getInstance().hasEntry(sensorAreaNo)) {
            sensorAreaNo = 31;
        }
        // The strings must be at least 5 characters, with the hour at 0-1 and the minute at 3-4;
        // for example "07:30" gives 7 and 30. Anything else throws an unchecked
        // NumberFormatException or StringIndexOutOfBoundsException, not JSONException.
        startHour = Integer.parseInt(scheduleStart.substring(0, 2));
        startMinute = Integer.parseInt(scheduleStart.substring(3, 5));
        startSecond = 0;
        startText = scheduleStart;
        endHour = Integer.parseInt(scheduleEnd.substring(0, 2));
        endMinute = Integer.parseInt(scheduleEnd.substring(3, 5));
        endSecond = 0;
        endText = scheduleEnd;
        // Both states start at 0 and are then derived by the update methods; 2 is set first under
        // 24-hour format because those methods keep a 2 and recompute any other value.
        startState = 0;
        endState = 0;
        if (DeviceRepository.is24HourFormat()) {
            startState = 2;
            endState = 2;
        }
        updateStartText();
        updateEndText();
    }

    /**
     * Show labels with sensor Name and device Name.
     *
     * @param labelDeviceSetting the label device setting
     * @param sensorName         the sensor name
     * @param deviceName         the device name
     */
    public static void showLabels(TextView labelDeviceSetting, String sensorName,
                                  String deviceName) {
        // Each name longer than 20 characters is cut to 17 and given three katakana middle dots,
        // so it shows as 20; for example, a 25-character sensor name becomes 17 characters plus
        // the dots.
        String wName = sensorName;
        String bName = deviceName;
        if ( wName.length() > 20) {
            wName = wName.substring(0, 17) + "\u30FB\u30FB\u30FB";
        }
        if ( bName.length() > 20) {
            bName = bName.substring(0, 17) + "\u30FB\u30FB\u30FB";
        }
        // デバイス名を2行目に表示する
        if (wName.isEmpty()) {
            // With no sensor name the device name comes first and is followed by a newline, so the
            // label still has two lines.
            wName = bName + "\n";
        } else {
            wName += "\n" + bName;
        }
        labelDeviceSetting.setText(wName);
    }

    private void updateStartText() {
        // Outside 24-hour mode the state is 0 when the hour is below 12 or the minute is 0, and 1
        // otherwise: 9:30 and 13:00 give 0, while 13:30 gives 1.
        if (this.startState != 2) {
            this.startState = startHour < 12 || startMinute == 0 ? 0 : 1;
        }
        // Rebuilds the padded string from the fields, so 7 and 5 give "07:05"; seconds are
        // dropped.
        scheduleStart = String.format("%02d:%02d", startHour, startMinute);
        startText = this.startState == 2 ? scheduleStart : DeviceRepository.formatTimeDisplay(scheduleStart);
    }

    private void updateEndText() {
        // Same derivation as updateStartText, applied to the end fields.
        if (this.endState != 2) {
            this.endState = endHour < 12 || endMinute == 0 ? 0 : 1;
        }
        scheduleEnd = String.format("%02d:%02d", endHour, endMinute);
        endText = this.endState == 2 ? scheduleEnd : DeviceRepository.formatTimeDisplay(scheduleEnd);
    }

    /**
     * Gets device kind.
     *
     * @return the device kind
     */
    public int getDeviceKind() {
        return deviceKind;
    }

    /**
     * Diffs end time and start time(difference time).
     *
     * @param hour        new hour
     * @param minute      new minute
     * @param second      the second
     * @param isStartTime true if the given time is the start time
     * @return the difference time
     */
    public int diffSeconds(int hour, int minute, int second, boolean isStartTime) {
        int startTime;
        int endTime;
        // Replaces either the start or the end with the given time and measures from start to end,
        // adding one day when the result is negative. Example: start 23:00:00 and end 01:00:00
        // give 3600 - 82800 = -79200, plus 86400 = 7200; equal times give 0.
        if (isStartTime) {
            startTime = getSeconds(hour, minute, second);
            endTime = this.getSeconds(this.endHour, this.endMinute, this.endSecond);
        } else {
            startTime = getSeconds(this.startHour, this.startMinute, this.startSecond);
            endTime = getSeconds(hour, minute, second);
        }
        int diff = endTime - startTime;
        if (diff < 0) {
            diff += 24 * 60 * 60;
        }
        return diff;
    }

    /**
     * Sets sensor kind.
     *
     * @param sensorKind the sensor kind
     */
    public void setSensorKind(int sensorKind) {
        this.sensorKind = sensorKind;
    }

    public void setStartTime(int hour, int min, int sec) {
        // The duration is taken before the start changes, so kind 2 can pass the old length to
        // extendEndTime. Example: 10:00 to 10:30 gives 1800, and moving the start to 11:00 puts
        // the end at 11:30.
        int durationSec = this.getDurationSeconds();
        startHour = hour;
        startMinute = min;
        startSecond = sec;
        updateStartText();
        if (deviceKind == 2) {
            extendEndTime(durationSec);
        }
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setScheduleSetting(boolean scheduleSetting) {
        this.scheduleSetting = scheduleSetting;
    }

    public int getDeviceAreaNo() {
        return deviceAreaNo;
    }

    public void setSensorAreaNo(int sensorAreaNo) {
        this.sensorAreaNo = sensorAreaNo;
    }

    public void setEndTime(int hour, int minute, int second) {
        endHour = hour;
        endMinute = minute;
        endSecond = second;
        updateEndText();
    }

    public void setLinkSetting(boolean linkSetting) {
        this.linkSetting = linkSetting;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public void setSensorNo(int sensorNo) {
        this.sensorNo = sensorNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setLinkTime(int linkTime) {
        this.linkTime = linkTime;
    }

    // 開始時刻から指定秒数後を終了時刻にする
    public void extendEndTime(int sec) {
        CameraLogger.logTrace("sec                  :" + sec);

        // When the seconds carry over, they are split into end seconds and whole minutes, and
        // minutes past 59 carry into hours. Example in 24-hour mode: start 23:50:00 plus 1200
        // gives 0 seconds and 20 minutes; 70 minutes gives end minute 10 and 1 hour; and 24
        // exceeds 23, so the end hour becomes 0, giving 00:10.
        if ((startSecond + sec) > 59) {
            endSecond = (startSecond + sec) % 60;
            int min = (startSecond + sec) / 60;
            if ((startMinute + min) > 59) {
                endMinute = (startMinute + min) % 60;
                int hour = (startMinute + min) / 60;
                if (this.endState == 2 && startHour + hour > 23) {
                    endHour = 0;
                } else {
                    if (this.endState == 0 && (startHour + hour) > 11) {
                        endState = 1;
                        endHour = startHour + hour;
                    } else if (this.endState == 1
                            && (startHour + hour) > 23) {
                        endState = 0;
                        endHour = startHour + hour - 24;
                    } else {
                        endHour = startHour + hour;
                    }
                }
            } else {
                endMinute = startMinute + min;
                endHour = startHour;
            }
        } else {
            endHour = startHour;
            endMinute = startMinute;
            endSecond += sec;
        }
        // Recomputes endState from the final hour and minute unless it is 2, replacing any state
        // set in the branches above, and refreshes scheduleEnd and endText.
        updateEndText();
    }

    public boolean getScheduleSetting() { return isScheduleSetting(); }

    public boolean isScheduleSetting() {
        return scheduleSetting;
    }

    public String getScheduleStart() {
        return scheduleStart;
    }

    public String getScheduleEnd() {
        return scheduleEnd;
    }

    public boolean getLinkSetting() {
        return linkSetting;
    }

    public int getSensorKind() {
        return sensorKind;
    }

    public int getSensorAreaNo() {
        return sensorAreaNo;
    }

    public int getSensorNo() {
        return sensorNo;
    }

    public String getSensorName() {
        return sensorName;
    }

    public int getLinkTime() {
        return linkTime;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public String getStartText() {
        return startText;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public String getEndText() {
        return endText;
    }

    public int getDurationSeconds() {
        // Same wrap rule as diffSeconds applied to the stored times: 22:00 to 02:00 gives 7200 -
        // 79200 = -72000, plus 86400 = 14400.
        int scheduleStartSec = getSeconds(startHour, startMinute, startSecond);
        int scheduleEndSec = getSeconds(endHour, endMinute, endSecond);
        int durationSec = scheduleEndSec - scheduleStartSec;
        if (durationSec < 0) {
            durationSec += 24 * 60 * 60;
        }
        return durationSec;
    }

    // return seconds
    private int getSeconds(int hour, int minute, int second) {
        // For example, 1, 2, 3 gives 3600 + 120 + 3 = 3723; values are not range-checked, so the
        // one-day wrap in callers holds only for hours 0-23.
        return hour * 60 * 60 + minute * 60 + second;
    }

}
