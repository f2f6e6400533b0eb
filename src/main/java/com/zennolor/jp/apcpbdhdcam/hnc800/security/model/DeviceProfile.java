/*
 * Models one camera's profile: location number, name, LED flag, clock fields and master smartphone
 * id. It is built from the camera's JSON reply, with fallback values for missing keys, and edited
 * through setters. It is written back as three separate request bodies: toJsonBasic for location,
 * name and LED, toTimeJson for the clock, and toSmartphoneJson for the master smartphone. The
 * methods at the end only forward to these under the names the setting screens use. copy gives an
 * independent profile because every field is a primitive or an immutable String.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProfile implements Cloneable {

    private int locationNumber;
    private String cameraName;
    private boolean ledEnable;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int timezone;
    private String masterSmartphone;

    /**
     * Leaves the LED flag false, the clock fields 0 and masterSmartphone null; name must not be
     * null, since getDisplayName calls equals on it.
     */
    public DeviceProfile(int num, String name) {
        locationNumber = num;
        cameraName = name;
    }

    /**
     * A null reply is treated as empty, so every field takes its fallback: location 31, empty
     * name, LED on, 2016-01-01 23:59:59 and timezone 540.
     */
    public DeviceProfile(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }

        locationNumber = HdCameraManager.getIntOrDefault(json, "locationNumber", 31);
        cameraName = HdCameraManager.getStringOrDefault(json, "cameraName", "");
        ledEnable = HdCameraManager.getBooleanOrDefault(json, "isLEDEnable", true);
        year = HdCameraManager.getIntOrDefault(json, "setTimeYear", 2016);
        month = HdCameraManager.getIntOrDefault(json, "setTimeMonth", 1);
        day = HdCameraManager.getIntOrDefault(json, "setTimeDay", 1);
        hour = HdCameraManager.getIntOrDefault(json, "setTimeHour", 23);
        minute = HdCameraManager.getIntOrDefault(json, "setTimeMinute", 59);
        second = HdCameraManager.getIntOrDefault(json, "setTimeSecond", 59);
        timezone = HdCameraManager.getIntOrDefault(json, "setTimezone", 540);
        masterSmartphone = HdCameraManager.getStringOrDefault(json, "masterSmartphone", "");
        getSetTimeString();
    }

    public JSONObject toJsonBasic() {
        JSONObject json = new JSONObject();
        try {
            json.put("locationNumber", locationNumber);
            json.put("cameraName", cameraName);
            json.put("isLEDEnable", ledEnable);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setLocationNumber(int num) {
        locationNumber = num;
    }

    public void setCameraName(String name) {
        cameraName = name;
    }

    public void setLedEnable(boolean enable) {
        ledEnable = enable;
    }

    public JSONObject toTimeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("setTimeYear", year);
            json.put("setTimeMonth", month);
            json.put("setTimeDay", day);
            json.put("setTimeHour", hour);
            json.put("setTimeMinute", minute);
            json.put("setTimeSecond", second);
            json.put("setTimezone", timezone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reads fixed positions of a "yyyy-MM-dd HH:mm:ss" string: "2020-03-05 07:08:09" gives 2020,
     * 3, 5, 7, 8, 9. The separators are not checked. Any failure (null, too short, a non-digit
     * field) is swallowed, but fields parsed before the failing one keep their new values.
     * timezone is never changed here.
     */
    public void setTimeFromString(String dateString) {
        try {
            year = Integer.valueOf(dateString.substring(0, 4));
            month = Integer.valueOf(dateString.substring(5, 7));
            day = Integer.valueOf(dateString.substring(8, 10));
            hour = Integer.valueOf(dateString.substring(11, 13));
            minute = Integer.valueOf(dateString.substring(14, 16));
            second = Integer.valueOf(dateString.substring(17, 19));

        } catch (Exception e) {
            // Do nothing, leave values as they were.
        }
    }

    public JSONObject toSmartphoneJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("masterSmartphone", masterSmartphone);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setMasterSmartphone(String id) {
        masterSmartphone = id;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public int getLocationNumber() {
        return locationNumber;
    }

    public String getDisplayName() {
        // An empty name shows the localized default camera label from resources instead.
        if (cameraName.equals("")) {
            return ModelInterface.getInstance().getAppContext().getString(R.string.hdcam_hd_camera);
        }
        return cameraName;
    }

    public boolean isLedEnable() {
        return ledEnable;
    }

    /**
     * Joins the clock fields without padding, with seconds fixed at 00, then lets SimpleDateFormat
     * reparse and reformat the text, which pads it: 2016, 1, 1, 23, 59 gives "2016-01-01
     * 23:59:00". The parser is lenient by default, so month 13 of 2016 rolls to January 2017.
     * Parse and format both use the default time zone, so no shift happens and the timezone field
     * plays no part. A parse error is logged and gives "".
     */
    public String getSetTimeString() {
        StringBuilder dateTimeString = new StringBuilder();
        dateTimeString.append(year + "-");
        dateTimeString.append(month + "-");
        dateTimeString.append(day + " ");
        dateTimeString.append(hour + ":");
        dateTimeString.append(minute + ":00");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            Date date = sdf.parse(dateTimeString.toString());
            sdf.setTimeZone(TimeZone.getDefault());
            return sdf.format(date);

        } catch (ParseException e) {
            CameraLogger.logErrorTrace(e.getMessage());
        }

        return "";
    }

    public String getMasterSmartphone() {
        return masterSmartphone;
    }

    /**
     * Returns a shallow copy of this profile.
     *
     * @return the copied profile
     */
    public DeviceProfile copy() {
        // The class implements Cloneable, so super.clone does not throw here; the catch only
        // covers the checked exception.
        try {
            return (DeviceProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    // ---- names the setting screens use ----
    public String getName() {
        return getDisplayName();
    }

    public void setName(String name) {
        setCameraName(name);
    }

    /**
     * Boxes the int; setLocation unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Integer getLocation() {
        return getLocationNumber();
    }

    public void setLocation(Integer num) {
        setLocationNumber(num);
    }

    public boolean isLedOn() {
        return isLedEnable();
    }

    public void setLedOn(boolean on) {
        setLedEnable(on);
    }

    public JSONObject toJson() {
        return toJsonBasic();
    }

    public String getTimeString() {
        return getSetTimeString();
    }

    public void setTime(String dateString) {
        setTimeFromString(dateString);
    }

    public JSONObject buildTimeRequest() {
        return toTimeJson();
    }

    /** The master smartphone is named by its MAC address. */
    public String getMacAddress() {
        return getMasterSmartphone();
    }

    public void setMacAddress(String macAddress) {
        setMasterSmartphone(macAddress);
    }

    public JSONObject buildPhoneRequest() {
        return toSmartphoneJson();
    }
}
