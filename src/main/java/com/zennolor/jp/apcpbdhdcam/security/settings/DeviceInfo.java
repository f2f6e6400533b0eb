/*
 * Holds one device record built from a JSON object, along with a list of SensorScenario entries
 * and a list of ThermostatState actions, and static helpers that turn sensor kinds, arm modes,
 * weekday bit masks and area numbers into drawable IDs and display strings. The constructors fill
 * the fields from JSON, and the kind-131 path reads a smaller set of keys than the general one.
 * Both lists stay null until the first addEntry or addAction, so the list getters and the
 * index-based accessors depend on such a call having happened. Helpers that need text fetch it
 * from the application context held by ModelInterface.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.settings.SensorScenario.ThermostatState;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * デバイス情報
 */
public class DeviceInfo {

    /**
     * Selects parsing and display branches: 131 takes the thermostat path in the constructor and
     * addEntry, 13 derives the area from the connected device, 2 rewrites the sensor fields, and
     * 132 gets a default name and sensor-label suffixes.
     */
    private int deviceKind;
    /**
     * Only the value 2 changes behavior, making getDisplayScale return 0.5.
     */
    private int displayMode;
    /**
     * Area index of the kind used by the label helpers, where 31 and 255 are shown with fixed
     * strings instead of a repository entry.
     */
    private int deviceAreaNo;
    private int deviceNo;
    private String name;
    /**
     * Read before sensorKind, so the kind-2 override can choose 4 for an indoor camera and 3
     * otherwise.
     */
    private boolean indoorCamera = false;
    /**
     * Null until the first successful addEntry; clearEntries empties it but keeps the instance.
     */
    private ArrayList<SensorScenario> entries = null;
    private int scenarioNum;
    private int sensorKind;
    private int sensorAreaNo;
    private int sensorNo;
    private String sensorName;

    // サーモスタット情報用
    private boolean enabled = false;
    /**
     * Filled from "deviceID" on the kind-131 path and from "thermostatId" in the general JSON
     * constructor.
     */
    private int thermostatId;
    /**
     * Null until addAction; setAction and getAction need an index that already exists.
     */
    private ArrayList<ThermostatState> actions = null;

    private int selectedIndex;
    private int position;

    /**
     * コンストラクタ
     */
    public DeviceInfo() {
        // Starts both strings empty; the JSON constructors leave any string they do not read as
        // null.
        name = "";
        sensorName = "";
    }

    /**
     * デバイスの種類、データによる初期化
     * @param deviceKind デバイスの種類
     * @param object 初期化用情報
     * @throws JSONException JSONパースエラー
     */
    public DeviceInfo (int deviceKind, JSONObject object) throws JSONException {
        this.deviceKind = deviceKind;
        // For any kind other than 131 only deviceKind is set, and every other field keeps its Java
        // default, so name and sensorName stay null. On the 131 path each key is optional, and the
        // id arrives as "deviceID" but is stored as thermostatId.
        if (this.deviceKind == 131) {
            // サーモスタット情報設定
            if (object.has("deviceID")) {
                thermostatId = object.getInt("deviceID");
            }
            if (object.has("name")) {
                name = object.getString("name");
            }
            if (object.has("scenarioNum")) {
                scenarioNum = object.getInt("scenarioNum");
            }
            if (object.has("sensorKind")) {
                sensorKind = object.getInt("sensorKind");
            }
            if (object.has("sensorName")) {
                sensorName = object.getString("sensorName");
            }
        }

    }

    /**
     * デバイス情報のJSON表現を解釈しインスタンスを生成する
     * @param object 解釈するJSON情報
     * @throws JSONException 解釈に失敗
     */
    public DeviceInfo (JSONObject object) throws JSONException {
        // deviceKind, deviceNo and deviceName are required, so getInt and getString throw
        // JSONException when they are absent; every other key is optional.
        deviceKind = object.getInt("deviceKind");
        // Must be read before the kind-2 branch below, which uses it.
        if (object.has("isIndoorCamera")) {
            indoorCamera = object.getBoolean("isIndoorCamera");
        }
        // 接続先デバイスの種類で分岐
        if (deviceKind == 13) {
            // For kind 13 the area comes from the connected device: connectedDeviceKind 255 maps
            // to area 31, 0 maps to 255, and any other value reads connectedDeviceAreaNo with 31
            // as the default passed to getIntOrDefault.
            int key = object.getInt("connectedDeviceKind");
            if (key == 255) {
                deviceAreaNo = 31;
            } else if (key == 0) {
                deviceAreaNo = 255;
            } else {
                deviceAreaNo = DeviceRepository.getIntOrDefault(object, "connectedDeviceAreaNo", 31);
            }
        } else {
            // エントリーのインデックス値をセットする
            deviceAreaNo = DeviceRepository.getIntOrDefault(object, "deviceAreaNo", 31);
        }
        deviceNo = object.getInt("deviceNo");
        name = object.getString("deviceName");
        if (object.has("scenarioNum")) {
            scenarioNum = object.getInt("scenarioNum");
        }
        // Read before sensorKind, so for kind 2 the override below wins over the JSON value.
        if (object.has("sensorNo")) {
            sensorNo = object.getInt("sensorNo");
        }
        if (object.has("sensorKind")) {
            sensorKind = object.getInt("sensorKind");
            // デバイス種別2の場合センサーの種類、センサー番号を置き換える
            if (this.deviceKind == 2) {
                sensorNo = deviceNo;
                sensorKind = indoorCamera ? 4 : 3;
            }
        }
        if (object.has("sensorName")) {
            sensorName = object.getString("sensorName");
        }
        if (object.has("sensorAreaNo")) {
            sensorAreaNo = object.getInt("sensorAreaNo");
        }
        if (object.has("thermostatId")) {
            thermostatId = object.getInt("thermostatId");
        }
    }

    /**
     * センサーのアイコンを取得する。
     * @param sensorKind センサーの種類
     * @param isOn true: 表示状態が ON である。
     * @return 対象のアイコンを表す drawable ID
     */
    public static int getSensorIcon(int sensorKind, boolean isOn) {
        // Several kinds share artwork: 3 and 4, 5 and 19, 6 and 20, 11 and 12, and 16 and 17.
        // Kinds not listed, such as 14, 15 or a negative value, fall through to the colored motion
        // icon whatever isOn is.
        switch (sensorKind) {
            case 0:
                return isOn ? R.drawable.mt_window : R.drawable.mt_window_gray;
            case 1:
                return isOn ? R.drawable.mt_door : R.drawable.mt_door_gray;
            case 2:
                return isOn ? R.drawable.mt_motion : R.drawable.mt_motion_gray;
            case 3:
                return isOn ? R.drawable.mt_cameraalert : R.drawable.mt_cameraalert_gray;
            case 4:
                return isOn ? R.drawable.mt_cameraalert : R.drawable.mt_cameraalert_gray;
            case 5:
                return isOn ? R.drawable.mt_sensor : R.drawable.mt_sensor_gray;
            case 6:
                return isOn ? R.drawable.mt_temp : R.drawable.mt_temp_gray;
            case 7:
                return isOn ? R.drawable.scl_homewifi_blue : R.drawable.scl_homewifi_gray;
            case 8:
                return isOn ? R.drawable.mt_glassbreak : R.drawable.mt_glassbreak_gray;
            case 9:
                return isOn ? R.drawable.mt_waterleak : R.drawable.mt_waterleak_gray;
            case 10:
                return isOn ? R.drawable.mt_bub : R.drawable.mt_bub_gray;
            case 11:
            case 12:
                return isOn ? R.drawable.mt_garagesensor : R.drawable.mt_garagesensor_gray;
            case 13:
                return isOn ? R.drawable.mt_sensorlight : R.drawable.mt_sensorlight_gray;
            case 16:
            case 17:
                return isOn ? R.drawable.scl_smartswitch_alert_blue : R.drawable.scl_smartswitch_alert_gray;
            case 18:
                return isOn ? R.drawable.hdcam_mt_hdcam_alert : R.drawable.hdcam_mt_hdcam_alert_gray;
            case 19:
                return isOn ? R.drawable.mt_sensor : R.drawable.mt_sensor_gray;
            case 20:
                return isOn ? R.drawable.mt_temp : R.drawable.mt_temp_gray;
        }
        return R.drawable.mt_motion;
    }

    /**
     * エリアと名前から表示用のラベルを生成する。
     *
     * @param repo the repo
     * @param area エリア番号
     * @param name 名前
     * @param max  最大文字数 (0 以下の場合は省略しない)
     * @return the string
     */
    public static String formatLocationLabel(CameraSettings repo, int area, final String name, int max) {
        // A null name gives an empty label even when the area is known; a negative area gives an
        // empty area part, so joinLabel returns the name alone (cut to max if needed).
        if (name == null) {
            return "";
        }
        String area_val;
        // 31 and 255 use fixed resource strings; any other non-negative value is looked up through
        // repo.getEntryText.
        if (area == 0x1f) {
            // "その他"
            area_val = ModelInterface.getInstance().getAppContext().getString(R.string.location_other);
        } else if (area == 0xff) {
            // "基準ユニット"
            area_val = ModelInterface.getInstance().getAppContext().getString(R.string.base_unit);
        } else if (area >= 0) {
            area_val = repo.getEntryText(area);
        } else {
            area_val = "";
        }
        return DeviceInfo.joinLabel(repo, area_val, name, max);
    }

    /**
     * The Location join label with a line feed.
     *
     * @param repo       the repo
     * @param area       エリア番号
     * @param name       名前
     * @param max        最大文字数
     * @param line_split true の場合 area と name の間で適宜改行する。
     * @return the string
     */
    public static String formatLocationLabelWrapped(CameraSettings repo, int area, final String name, int max, boolean line_split) {
        if (name == null) {
            return "";
        }
        // Returns before the area is resolved, so for max of 3 or less neither repo nor the app
        // context is touched and the name comes back uncut.
        if (max <= 3) { // 最低限は表示する為
            return name;
        }

        String area_val;
        if (area == 0x1f) { // "その他"
            area_val = ModelInterface.getInstance().getAppContext().getString(R.string.location_other);
        } else if (area == 0xff) { // "基準ユニット"
            area_val = ModelInterface.getInstance().getAppContext().getString(R.string.base_unit);
        } else if (area >= 0) {
            area_val = repo.getEntryText(area);
        } else {
            area_val = "";
        }
        return DeviceInfo.joinLabelWrapped(repo, area_val, name, max, line_split);
    }

    /**
     * Puts the area, " : " and a line break before the name, then cuts only the name part, because
     * area_len exempts that prefix from max. Example: area "Hall", name "FrontDoorSensor", max 10
     * gives a prefix of 8 and a label of 23 characters, which is more than 18, so it is cut at 16
     * and becomes "Hall : \nFrontDoo...". With an empty area the name alone is measured, and a max
     * of 0 or less skips the cut.
     */
    public static String joinLabel(CameraSettings repo, String area, final String name, int max) {
        StringBuilder b = new StringBuilder();
        int area_len = 0;
        if (area.length() > 0) { // 文字列がある場合はエリア情報を追加
            b.append(area).append(" : ").append("\n");
            area_len = b.length();
        }
        String label = b.append(name).toString();

        if (0 < max && label.length() > max + area_len) {
            label = label.substring(0, max - 2 + area_len) + "...";
        }
        return label;
    }

    /**
     * Unlike joinLabel, the line break is added only when line_split is true and the area,
     * separator and name together exceed max; only then is the area left out of the length limit.
     * Example: area "Hall", name "FrontDoorSensor", max 10. With line_split, the prefix "Hall :
     * \n" (8) is exempt and the result is "Hall : \nFrontDoo...". Without it, area_len stays 0 and
     * the single line is cut to "Hall : F...".
     */
    public static String joinLabelWrapped(CameraSettings repo, String area, final String name, int max, boolean line_split) {

        if (max <= 3) { // 最低限は表示する為
            return name;
        }

        StringBuilder b = new StringBuilder();
        int area_len = 0;
        if (0 < area.length()) { // 文字列がある場合はエリア情報を追加
            b.append(area).append(" : ");

            if (line_split && max < b.length() + name.length()) {
                // 改行オプションあり
                b.append("\n");
                area_len = b.length();
            }
        }
        String label = b.append(name).toString();

        if (max < label.length() - area_len) {
            label = label.substring(0, max - 2 + area_len) + "...";
        }
        return label;
    }

    /**
     * Gets the icon of the arm mode.
     * @param armMode 1: home arm, 2: away arm, others: disarm
     * @param isOn true: 表示状態が ON である。
     * @return 対象のアイコンを表す drawable ID
     */
    public static int getArmIcon(int armMode, boolean isOn) {
        // Takes one mode value (1 or 2), whereas getArmModeNames reads a bit mask with different
        // assignments.
        switch (armMode) {
            case 1:
                return isOn ? R.drawable.sc_homearm_act: R.drawable.sc_homearm_gray;
            case 2:
                return isOn ? R.drawable.sc_outarm_act: R.drawable.sc_outarm_gray;
            default:
                return isOn ? R.drawable.sc_disarm_act: R.drawable.sc_disarm_gray;
        }
    }

    /**
     * Reads armMode as bit flags and lists each set one on its own line, in the fixed order home
     * arm (bit 2), away (bit 4), disarm (bit 1). Example: 5 gives the away string, a newline and
     * the disarm string; 0 gives an empty string, and higher bits are ignored.
     */
    public static String getArmModeNames(int armMode) {
        StringBuilder str = new StringBuilder();
        Context context = ModelInterface.getInstance().getAppContext();
        if ((armMode & 2) != 0) {
            str.append(context.getString(R.string.sensor_home_arm));
        }
        if ((armMode & 4) != 0) {
            if (str.length()>0) {
                str.append("\n");
            }
            str.append(context.getString(R.string.setting_away));
        }
        if ((armMode & 1) != 0) {
            if (str.length()>0) {
                str.append("\n");
            }
            str.append(context.getString(R.string.sensor_disarm));
        }
        return str.toString();
    }

    /**
     * Bits 1 through 64 stand for Sunday through Saturday and are joined with commas in that
     * order, while exactly 127 returns the single everyday string. Example: 34 (2 + 32) gives the
     * Monday and Friday abbreviations. 0 gives an empty string; bits above 64 are ignored, but
     * they make a full week differ from 127, so such a week is listed day by day.
     */
    public static String getWeekdayNames(int weekday) {
        Context context = ModelInterface.getInstance().getAppContext();
        if (weekday == 127) {
            return context.getString(R.string.everyday);
        } else {
            StringBuilder str = new StringBuilder();
            if ((weekday & 1) != 0) {
                str.append(context.getString(R.string.sunday_omit));
            }
            if ((weekday & 2) != 0) {
                if (str.length() > 0) {
                    str.append(",");
                }
                str.append(context.getString(R.string.monday_omit));
            }
            if ((weekday & 4) != 0) {
                if (str.length() > 0) {
                    str.append(",");
                }
                str.append(context.getString(R.string.tuesday_omit));
            }
            if ((weekday & 8) != 0) {
                if (str.length() > 0) {
                    str.append(",");
                }
                str.append(context.getString(R.string.wednesday_omit));
            }
            if ((weekday & 16) != 0) {
                if (str.length() > 0) {
                    str.append(",");
                }
                str.append(context.getString(R.string.thursday_omit));
            }
            if ((weekday & 32) != 0) {
                if (str.length() > 0) {
                    str.append(",");
                }
                str.append(context.getString(R.string.friday_omit));
            }
            if ((weekday & 64) != 0) {
                if (str.length() > 0) {
                    str.append(",");
                }
                str.append(context.getString(R.string.saturday_omit));
            }
            return str.toString();
        }
    }

    /**
     * エントリーをすべて削除する
     */
    public void clearEntries() {
        // Keeps the list instance for later addEntry calls; with no list yet nothing happens.
        if (entries != null) {
            entries.clear();
        }
    }

    /**
     * エントリー削除
     *
     * @param index 削除するエントリーインデックス 配列外参照の場合は何もしない
     */
    public void removeEntry(int index) {
        if (index < 0 || entries.size() <= index) {
            return;
        }
        entries.remove(index);
    }

    public void setAction(int index, ThermostatState action) {
        // ArrayList.set only replaces an existing slot, so the index must already have been filled
        // through addAction.
        actions.set(index, action);
    }

    public void addAction(ThermostatState action) {
        // The only place actions becomes non-null.
        if (actions == null) {
            actions = new ArrayList<>();
        }
        actions.add(action);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * シナリオ追加
     *
     * @param object データ JSONシナリオ情報をパース
     */
    public void addEntry(JSONObject object) {
        try {
            SensorScenario scenario;
            // Kind-131 entries are parsed with the kind-aware SensorScenario constructor, all
            // others with the plain one.
            if (this.deviceKind == 131) {
                scenario = new SensorScenario(this.deviceKind, object);
            } else {
                scenario = new SensorScenario(object);
            }
            if (entries == null) {
                entries = new ArrayList<>();
            }
            entries.add(scenario);
        } catch (JSONException ex) {
            // A malformed scenario is only printed: nothing is added, and on a first call the list
            // is not created.
            ex.printStackTrace();
        }
    }

    /**
     * Sole writer of enabled, which backs isEnabled, isThermostatAvailable and
     * isSmartSwitchAvailable alike.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDeviceKind() {
        return deviceKind;
    }

    public void setDeviceKind(int kind) {
        this.deviceKind = kind;
    }

    public void setSensorName(String str) {
        this.sensorName = str;
    }

    public void addActionFromJson(JSONObject object) {
        try {
            // As in addEntry, a JSON failure prints the stack trace and drops the action.
            addAction(new ThermostatState(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getDeviceAreaNo() {
        return deviceAreaNo;
    }

    public void setDeviceAreaNo(int i) {
        this.deviceAreaNo = i;
    }

    public int getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(int i) {
        this.deviceNo = i;
    }

    /**
     * @return デバイス名 (種別132で未設定の場合は既定の名前)
     */
    public String getName() {
        Context context = ModelInterface.getInstance().getAppContext();
        // For kind 132 a null or empty name is replaced by the default camera string and stored,
        // so the field keeps that value and later calls skip the lookup.
        if (this.deviceKind == 132  && (name==null || name.isEmpty())) {
            name = context.getResources()
                .getString(R.string.hdcam_hd_camera);
        }
        return name;
    }

    public void setScenarioNum(int i) {
        this.scenarioNum = i;
    }

    public int getScenarioNum() {
        return scenarioNum;
    }

    public void setSelectedIndex(int i) {
        this.selectedIndex = i;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setPosition(int i) {
        this.position = i;
    }

    public int getPosition() {
        return this.position;
    }

    public void setSensorKind(int i) {
        this.sensorKind = i;
    }

    public int getSensorKind() {
        return this.sensorKind;
    }

    public void setSensorAreaNo(int i) {
        this.sensorAreaNo = i;
    }

    public int getSensorAreaNo() {
        return this.sensorAreaNo;
    }

    public void setSensorNo(int i) {
        this.sensorNo = i;
    }

    public int getSensorNo() {
        return this.sensorNo;
    }

    public SensorScenario getEntry(int index) {
        // Not bounds-checked like removeEntry: entries must exist and hold index.
        return this.entries.get(index);
    }

    /**
     * @return センサー名
     */
    public String getSensorName() {
        return sensorName;
    }

    /**
     * センサーラベルを取得
     *
     * @return センサー名
     */
    public String getSensorLabel() {
        // Only kinds 2 and 132 append a suffix to sensorName: sensor kinds 4 and 18 add the motion
        // string, 5 and 19 the sound string, and 6 and 20 the temperature string. Any other
        // combination returns the sensor name unchanged.
        if (deviceKind == 2 || deviceKind == 132) {
            Context ctx = ModelInterface.getInstance().getAppContext();
            switch (sensorKind) {
                case 4:
                case 18:
                    return this.sensorName + ctx.getResources().getString(R.string.setting_sensor_motion);
                case 5:
                case 19:
                    return this.sensorName + ctx.getResources().getString(R.string.setting_sensor_sound);
                case 6:
                case 20:
                    return this.sensorName + ctx.getResources().getString(R.string.setting_sensor_temperature);
            }
        }
        return getSensorName();
    }

    public ThermostatState getAction(int index) {
        // Same precondition as setAction: the list must exist and hold index.
        return actions.get(index);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Gets the id of thermostat
     *
     * @return thermostat ID
     */
    public int getThermostatId() {
        return thermostatId;
    }

    /**
     * @param displayMode the new display mode
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     *
     * Clear actions
     */
    public void clearActions() {
        if (actions != null) {
            actions.clear();
        }
    }

    /**
     * Returns the list itself rather than a copy, so a caller's changes show here; it is null if
     * addAction was never called.
     */
    public ArrayList<ThermostatState> getActions() {
        return actions;
    }

    /**
     * @return the display mode (2: half size)
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * @return display scale factor (0.5 for display mode 2, otherwise 1)
     */
    public double getDisplayScale() {
        return (displayMode == 2) ? 0.5 : 1;
    }

    /** The thermostat of this device can be used (its thermostat information is enabled). */
    public boolean isThermostatAvailable() {
        return isEnabled();
    }

    // The hub offers smart switches (as isThermostatAvailable: the hub device entry is enabled).
    public boolean isSmartSwitchAvailable() {
        return isEnabled();
    }
}
