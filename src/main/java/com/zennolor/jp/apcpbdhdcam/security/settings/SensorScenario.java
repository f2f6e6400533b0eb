/*
 * Builds a sensor scenario in one of three ways: with fixed defaults, from a full settings JSON
 * object, or, through the (what, json) constructor, from a partial object. Start and end are held
 * as hour, minute and second ints; refreshStartTimeText and refreshEndTimeText rebuild the "HH:mm"
 * strings and display text from them whenever a constructor or time setter changes them. Display
 * mode 2 keeps the raw 24-hour string, and other modes go through
 * DeviceRepository.formatTimeDisplay. When bit 0x10 of mode is set, the formatted-time and
 * seconds-of-day getters report midnight or 0 in place of the stored times. The text getters and
 * formatters read string resources through the ModelInterface app context, so that context must be
 * available before they are called.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one sensor scenario.
 * Parses the scenario JSON (scenarioNo, sensorKind, start/end times,
 * operating time, day-of-week bit-mask, etc.) and exposes formatted strings
 * for display. Also handles 12-hour vs 24-hour clock formatting.
 */
public class SensorScenario implements Cloneable {
    public int scenarioNo;
    public int scenarioKind;
    public int sensorKind;
    public int sensorAreaNo;
    public int sensorNo;
    public String sensorName;
    /**
     * Counted in seconds: the text helpers split it with /60 and %60.
     */
    public int operatingTime;
    public int entryDelayTimer;
    public int lightingPattern;
    private int dimmerBrightness;

    public int triggerKind;
    public int profileType;
    public int status;

    public String label;

    public boolean enable;
    public String startingTime;
    public String endingTime;
    /**
     * Bit 0x10 is the only bit tested here; it switches the time getters to midnight and 0.
     */
    public int mode;
    /**
     * Seven-bit mask; 0x7f sets all seven bits.
     */
    public int week;

    public int brightness;

    private int startHour = 0;
    private int startMinute = 0;
    private int startSecond = 0;
    private int startDisplayMode = 0; // 0:AM, 1:PM, 2:24H
    private String startTimeText;
    private int endHour = 0;
    private int endMinute = 0;
    private int endSecond = 0;
    private int endDisplayMode = 0;
    private String endTimeText;


    /**
     * Defaults: 0xff in the identity fields, area 31, operatingTime 60 s (1 min 0 sec), mode 7,
     * all seven week bits, an entry delay of 5 and a dimmer brightness of 4.
     */
    public SensorScenario() {
        scenarioNo = 0xff;
        scenarioKind = 0xff;
        sensorKind = 0xff;
        sensorAreaNo = 31;
        sensorNo = 0xff;
        sensorName = "";
        operatingTime = 60;
        mode = 7;
        startHour = 0;
        startMinute = 0;
        startSecond = 0;
        startDisplayMode = 0; // AM
        endHour = 0;
        endMinute = 0;
        endSecond = 0;
        endDisplayMode = 0; // AM
        week = 0x7f;
        // Must run before the refresh calls below, because refresh keeps mode 2 and recomputes any
        // other mode.
        if (DeviceRepository.is24HourFormat()) {
            startDisplayMode = 2;
            endDisplayMode = 2;
        }
        entryDelayTimer = 5;
        lightingPattern = 1;
        brightness = 3;
        refreshStartTimeText();
        refreshEndTimeText();
        triggerKind = 0;
        profileType = 0;
        status = 0;
        label = "";
        setDimmerBrightness(4);
    }

    /**
     * scenarioNo, scenarioKind, sensorKind, sensorNo, sensorName, mode and week are required, and
     * getInt or getString throws JSONException when one is absent; the other keys are optional.
     */
    public SensorScenario(JSONObject sensorSettingsJson) throws JSONException {
        scenarioNo = sensorSettingsJson.getInt("scenarioNo");
        scenarioKind = sensorSettingsJson.getInt("scenarioKind");
        sensorKind = sensorSettingsJson.getInt("sensorKind");

        // For sensor kind 10 the area comes from the connected device: kind 255 gives area 31,
        // kind 0 gives 255, and any other kind reads connectedDeviceAreaNo.
        if (sensorKind == 10) {
            int connectedDeviceKind = sensorSettingsJson.getInt("connectedDeviceKind");
            if (connectedDeviceKind == 255) {
                sensorAreaNo = 31;
            } else if (connectedDeviceKind == 0) {
                sensorAreaNo = 255;
            } else {
                sensorAreaNo = sensorSettingsJson.getInt("connectedDeviceAreaNo");
            }
        } else {
            sensorAreaNo = sensorSettingsJson.getInt("sensorAreaNo");
        }
        sensorNo = sensorSettingsJson.getInt("sensorNo");
        sensorName = sensorSettingsJson.getString("sensorName");

        if (sensorSettingsJson.has("startingTime")) {
            startingTime = sensorSettingsJson.getString("startingTime");
            // Only a string longer than five characters is parsed, e.g. "07:30:00" gives hour 7
            // and minute 30; "07:30" leaves both at 0, and refreshStartTimeText then rewrites
            // startingTime as "00:00".
            if (startingTime.length() > 5) {
                startHour = Integer.parseInt(startingTime.substring(0, 2));
                startMinute = Integer.parseInt(startingTime.substring(3, 5));
            }
            // Overwritten by refreshStartTimeText at the end of the constructor.
            startTimeText = startingTime;
        }

        if (sensorSettingsJson.has("endingTime")) {
            endingTime = sensorSettingsJson.getString("endingTime");
            if (endingTime.length() > 5) {
                endHour = Integer.parseInt(endingTime.substring(0, 2));
                endMinute = Integer.parseInt(endingTime.substring(3, 5));
            }
            endTimeText = endingTime;
        }
        startSecond = 0;
        endSecond = 0;

        // Without this key operatingTime stays at the int default 0, not the 60 the no-argument
        // constructor uses.
        if (sensorSettingsJson.has("operatingTime")) {
            operatingTime = sensorSettingsJson.getInt("operatingTime");
        }

        mode = sensorSettingsJson.getInt("mode");
        week = sensorSettingsJson.getInt("week");

        startDisplayMode = 0;
        endDisplayMode = 0;
        if (DeviceRepository.is24HourFormat()) {
            startDisplayMode = 2;
            endDisplayMode = 2;
        }
        // A missing enable key counts as enabled.
        if (sensorSettingsJson.has("enable")) {
            enable = sensorSettingsJson.getBoolean("enable");
        } else {
            enable = true;
        }

        // Without this key entryDelayTimer stays 0, not the 5 the no-argument constructor sets.
        if (sensorSettingsJson.has("entryDelayTimer")) {
            entryDelayTimer = sensorSettingsJson.getInt("entryDelayTimer");
        }

        if (sensorSettingsJson.has("lightingPattern")) {
            lightingPattern = sensorSettingsJson.getInt("lightingPattern");
        } else {
            lightingPattern = 1;
        }

        if (sensorSettingsJson.has("brightness")) {
            brightness = sensorSettingsJson.getInt("brightness");
        } else {
            brightness = 3;
        }

        int dimmerBrightness = 4;
        if (sensorSettingsJson.has("dimmerBrightness")) {
            dimmerBrightness = sensorSettingsJson.getInt("dimmerBrightness");
        }
        setDimmerBrightness(dimmerBrightness);

        // Normalises startingTime and endingTime to "HH:mm" (seconds dropped) and builds the
        // display text from the parsed ints.
        refreshStartTimeText();
        refreshEndTimeText();
    }

    /**
     * Outside 24-hour mode the mode becomes 1 only when the hour is at least 12 and the minute is
     * non-zero, e.g. 14:30 gives 1 and 09:15 gives 0; seconds never appear in the string.
     */
    private void refreshStartTimeText() {
        if (startDisplayMode != 2) {
            startDisplayMode = (startHour >= 12 && startMinute != 0) ? 1 : 0;
        }

        startingTime = String.format("%02d:%02d", startHour, startMinute);
        startTimeText = (startDisplayMode == 2) ? startingTime : DeviceRepository.formatTimeDisplay(startingTime);
    }

    /**
     * Same rule as refreshStartTimeText, applied to the end fields.
     */
    private void refreshEndTimeText() {
        if (endDisplayMode != 2) {
            endDisplayMode = (endHour >= 12 && endMinute != 0) ? 1 : 0;
        }

        endingTime = String.format("%02d:%02d", endHour, endMinute);
        endTimeText = (endDisplayMode == 2) ? endingTime : DeviceRepository.formatTimeDisplay(endingTime);
    }

    /**
     * Plain holder for thermostat values; the copy constructor copies all seven fields, and the
     * package-private JSON constructor requires all seven keys.
     */
    public static class ThermostatState {
        public int triggerKind = 0;
        public int profileType = 0;
        public int mode = 0;
        public double heatSetPoint = 0.0;
        public double coolSetPoint = 0.0;
        public int status = 0;
        public int fan = 0;

        public ThermostatState() {
        }

        public ThermostatState(ThermostatState src) {
            triggerKind = src.triggerKind;
            profileType = src.profileType;
            mode = src.mode;
            heatSetPoint = src.heatSetPoint;
            coolSetPoint = src.coolSetPoint;
            status = src.status;
            fan = src.fan;
        }

        ThermostatState(JSONObject sensorSettingsJson) throws JSONException {
            triggerKind = sensorSettingsJson.getInt("triggerKind");
            profileType = sensorSettingsJson.getInt("profileType");
            mode = sensorSettingsJson.getInt("mode");
            heatSetPoint = sensorSettingsJson.getDouble("heatSetPoint");
            coolSetPoint = sensorSettingsJson.getDouble("coolSetPoint");
            status = sensorSettingsJson.getInt("status");
            fan = sensorSettingsJson.getInt("fan");
        }
    }

    public int getTriggerKind() {
        return triggerKind;
    }

    public int getProfileType() {
        return profileType;
    }

    public int getStatus() {
        return status;
    }

    public int getDimmerBrightness() {
        return dimmerBrightness;
    }

    public int getOperatingTime() {
        return operatingTime;
    }

    public void setOperatingTime(int operatingTime) {
        this.operatingTime = operatingTime;
    }

    /**
     * Leaves startSecond and the end time unchanged.
     */
    public void setStartTime(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        refreshStartTimeText();
    }

    /**
     * Unlike setEndHourAndMinute, this also sets the seconds, which getDurationSeconds and the
     * seconds-of-day getters include.
     */
    public void setEndTime(int endHour, int endMinute, int endSecond) {
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.endSecond = endSecond;
        refreshEndTimeText();
    }

    /**
     * Reads the old duration before moving the start so that, with shiftMode 2, the end keeps the
     * same length. Example in 24-hour mode: 08:00–09:30 is 5400 s; a new start of 10:00 gives
     * addSecondsToEnd(5400), which sets the end to 11:30. Any other shiftMode leaves the end where
     * it was.
     */
    public void setStartTimeAndShift(int shiftMode, int startHour, int startMinute, int startSecond) {
        int previousDurationSeconds = getDurationSeconds();

        this.startHour = startHour;
        this.startMinute = startMinute;
        this.startSecond = startSecond;

        refreshStartTimeText();

        // Shift end time if shift mode ON
        if (shiftMode == 2) {
            addSecondsToEnd(previousDurationSeconds);
        }
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the end to the start plus sec, carrying seconds into minutes and minutes into hours.
     * Example in 24-hour mode, from 10:00:00 plus 7200 s: the seconds go to 0, 120 minutes exceed
     * 59 so endMinute is 0, and the hour becomes 10 + 2 = 12, giving 12:00. refreshEndTimeText
     * then rebuilds the strings and recomputes any display mode other than 2.
     */
    public void addSecondsToEnd(int sec) {
        CameraLogger.logTrace("sec                  :" + sec);
        if ((startSecond + sec) > 59) {
            endSecond = (startSecond + sec) % 60;

            if ((startMinute + ((startSecond + sec) / 60)) > 59) {
                endMinute = (startMinute + ((startSecond + sec) / 60)) % 60;

                if (endDisplayMode == 2 && (startHour + (startMinute + ((startSecond + sec) / 60)) / 60) > 23) {
                    endHour = 0;
                } else if (endDisplayMode == 0 && (startHour + (startMinute + ((startSecond + sec) / 60)) / 60) > 11) {
                    endDisplayMode = 1;
                    endHour = startHour + (startMinute + ((startSecond + sec) / 60)) / 60;

                    if (endHour >= 24) {
                        endHour = endHour - 24;
                    }
                } else if (endDisplayMode == 1 && (startHour + (startMinute + ((startSecond + sec) / 60)) / 60) > 23) {
                    endDisplayMode = 0;
                    endHour = (startHour + (startMinute + ((startSecond + sec) / 60)) / 60) - 24;
                } else {
                    endHour = startHour + (startMinute + ((startSecond + sec) / 60)) / 60;
                }
            } else {
                endMinute = startMinute + ((startSecond + sec) / 60);
                endHour = startHour;
            }
        } else {
            endSecond = endSecond + sec;
            endMinute = startMinute;
            endHour = startHour;
        }

        refreshEndTimeText();
    }

    /**
     * Keeps the current endSecond.
     */
    public void setEndHourAndMinute(int endHour, int endMinute) {
        this.endHour = endHour;
        this.endMinute = endMinute;
        refreshEndTimeText();
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setScenarioKind(int scenarioKind) {
        this.scenarioKind = scenarioKind;
    }

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setSensorKind(int kind) {
        this.sensorKind = kind;
    }

    /**
     * With bit 0x10 of mode set, returns midnight ("00:00", formatted unless in 24-hour mode) in
     * place of the stored start; as a side effect it recomputes startDisplayMode from the stored
     * start hour and minute.
     */
    public String getStartTimeFormatted() {
        String timeStr;
        if ((mode & 0x10) != 0) {
            if (startDisplayMode != 2) {
                startDisplayMode = (startHour >= 12 && startMinute != 0) ? 1 : 0;
            }

            timeStr = String.format("%02d:%02d", 0, 0);
            return (startDisplayMode == 2) ? timeStr : DeviceRepository.formatTimeDisplay(timeStr);
        } else {
            return startTimeText;
        }
    }

    public void setSensorNo(int sensorNo) {
        this.sensorNo = sensorNo;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setSensorAreaNo(int sensorAreaNo) {
        this.sensorAreaNo = sensorAreaNo;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEntryDelayTimer(int entryDelay) {
        this.entryDelayTimer = entryDelay;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public void setLightingPattern(int lightingPattern) {
        this.lightingPattern = lightingPattern;
    }

    /**
     * Same as getStartTimeFormatted, and the midnight string also follows the start's display
     * mode, not the end's.
     */
    public String getEndTimeFormatted() {
        String timeStr;
        if ((mode & 0x10) != 0) {
            if (startDisplayMode != 2) {
                startDisplayMode = (startHour >= 12 && startMinute != 0) ? 1 : 0;
            }
            timeStr = String.format("%02d:%02d", 0, 0);
            return (startDisplayMode == 2) ? timeStr : DeviceRepository.formatTimeDisplay(timeStr);
        } else {
            return endTimeText;
        }
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public String getStartingTime() {
        return startingTime;
    }

    public String getEndingTime() {
        return endingTime;
    }

    /**
     * Wraps across midnight: 22:00 to 06:00 gives 21600 − 79200 = −57600, and adding 86400 gives
     * 28800 (8 h); equal start and end give 0.
     */
    public int getDurationSeconds() {
        int startSecondsValue = startHour * 3600 + startMinute * 60 + startSecond;
        int endSecondsValue = endHour * 3600 + endMinute * 60 + endSecond;
        int duration = endSecondsValue - startSecondsValue;
        return (duration < 0) ? duration + 3600 * 24 : duration;
    }

    public void setTriggerKind(int kind) {
        this.triggerKind = kind;
    }

    public int getStartSeconds() {
        return startHour * 3600 + startMinute * 60 + startSecond;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public int getEndSeconds() {
        return endHour * 3600 + endMinute * 60 + endSecond;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reports 0 when bit 0x10 of mode is set; the plain getStartSeconds ignores that bit.
     */
    public int getStartSecondsOfDay() {
        if ((mode & 0x10) != 0) {
            return 0;
        }

        return startHour * 3600 + startMinute * 60 + startSecond;
    }

    public void setDimmerBrightness(int dimmerBrightness) {
        this.dimmerBrightness = dimmerBrightness;
    }

    public int getEndSecondsOfDay() {
        if ((mode & 0x10) != 0) {
            return 0;
        }
        return endHour * 3600 + endMinute * 60 + endSecond;
    }

    public int getSensorKind() {
        return sensorKind;
    }

    /**
     * For sensor kinds 18, 19 and 20, a null or empty name is replaced by the camera string
     * resource, and that name is stored, so later calls return it directly.
     */
    public String getSensorName() {
        switch (sensorKind) {
            case 18:
            case 19:
            case 20:
                if (sensorName == null || sensorName.isEmpty()) {
                    sensorName = ModelInterface.getInstance().getAppContext().getResources().getString(R.string.hdcam_hd_camera);
                }
                break;
            default:
                break;
        }
        return sensorName;
    }

    public int getEntryDelayTimer() {
        return entryDelayTimer;
    }

    /**
     * A zero delay prints as "00"; other values print unpadded, e.g. 5 gives "5 " followed by the
     * seconds label.
     */
    public String getEntryDelayText() {
        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();
        if (entryDelayTimer == 0) {
            builder.append("00");
        } else {
            builder.append(entryDelayTimer);
        }
        builder.append(" ");
        builder.append(context.getString(R.string.setting_sec));
        return builder.toString();
    }

    /**
     * Example: 150 s gives "2", the minutes label, a newline, "30" and the seconds label; under 60
     * s the minutes line is left out.
     */
    public String getOperatingTimeText() {
        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();
        int min = operatingTime / 60;
        int sec = operatingTime % 60;
        if (min > 0) {
            builder.append(min);
            builder.append(context.getString(R.string.setting_min));
            builder.append("\n");
        }
        builder.append(sec);
        builder.append(context.getString(R.string.setting_sec));

        return builder.toString();
    }

    public int getLightingPattern() {
        return lightingPattern;
    }

    /**
     * 1 is continuous and 2 is flash; any other value gives an empty string.
     */
    public String getLightingPatternText() {
        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();
        switch (lightingPattern) {
            case 1:
                builder.append(context.getString(R.string.setting_continuous));
                break;
            case 2:
                builder.append(context.getString(R.string.setting_flash));
                break;
            default:
                break;
        }
        return builder.toString();
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * 1, 2 and 3 map to the gloomy, middle and bright labels; other values give an empty string.
     */
    public String getBrightnessText() {
        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();
        switch (brightness) {
            case 1:
                builder.append(context.getString(R.string.setting_gloomy));
                break;
            case 2:
                builder.append(context.getString(R.string.setting_middle));
                break;
            case 3:
                builder.append(context.getString(R.string.setting_bright));
                break;
            default:
                break;
        }
        return builder.toString();
    }

    public String getLabel() {
        return label;
    }

    // prefixMode 0 uses unit labels, any other value gives "HH : MM : SS"
    public static String formatDuration(int durationSeconds, int maxHoursToShow, int prefixMode) {
        int hour, min, sec;

        // Example: 3725 gives hour 1, min 2, sec 5. Mode 0 prints "1<hour> 2<min>" and adds "
        // 5<sec>" only when maxHoursToShow > 0, so 45 s with maxHoursToShow 0 yields "". Other
        // modes give "01 : 02 : 05", and hours over 99 print with more digits.
        hour = durationSeconds / 3600;
        min = (durationSeconds % 3600) / 60;
        sec = durationSeconds % 60;

        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();
        if (prefixMode == 0) {
            if (hour != 0) {
                builder.append(hour);
                builder.append(context.getString(R.string.hour_omit));
                builder.append(" ");
            }
            if (hour != 0 || min != 0) {
                builder.append(min);
                builder.append(context.getString(R.string.setting_min));
            }
            if (maxHoursToShow > 0) {
                builder.append(" ");
                builder.append(sec);
                builder.append(context.getString(R.string.setting_sec));
            }
        } else {
            builder.append(String.format("%02d", hour));
            builder.append(" : ");
            builder.append(String.format("%02d", min));
            builder.append(" : ");
            builder.append(String.format("%02d", sec));
        }
        return builder.toString();
    }

    /**
     * Drops whole hours: 3725 gives "02 : 05".
     */
    public static String formatClock(int secondsOfDay) {

        int min, sec;
        min = (secondsOfDay % 3600) / 60;
        sec = secondsOfDay % 60;

        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();

        builder.append(String.format("%02d", min));
        builder.append(" : ");
        builder.append(String.format("%02d", sec));
        return builder.toString();
    }

    /**
     * Also drops whole hours: 3725 gives "2", the minutes label, a newline, "5" and the seconds
     * label.
     */
    public static String formatMinutesSeconds(int durationSeconds) {
        int min, sec;
        min = (durationSeconds % 3600) / 60;
        sec = durationSeconds % 60;

        Context context = ModelInterface.getInstance().getAppContext();
        StringBuilder builder = new StringBuilder();
        if (min != 0) {
            builder.append(min);
            builder.append(context.getString(R.string.setting_min));
            builder.append("\n");
        }
        builder.append(sec);
        builder.append(context.getString(R.string.setting_sec));

        return builder.toString();
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            throw(new InternalError(e.toString()));
        }
        return o;
    }

    /**
     * Only what == 131 reads anything, and only five keys; every other field, and every field for
     * any other what, keeps its Java default (0, null, false), not the no-argument constructor's
     * defaults.
     */
    public SensorScenario(int what, JSONObject sensorSettingsJson) throws JSONException {
        if (what == 131) {
            scenarioNo = sensorSettingsJson.getInt("scenarioNo");
            scenarioKind = sensorSettingsJson.getInt("scenarioKind");
            enable = sensorSettingsJson.getBoolean("enable");

            triggerKind = sensorSettingsJson.getInt("triggerKind");
            profileType = sensorSettingsJson.getInt("profileType");
        }
    }
}
