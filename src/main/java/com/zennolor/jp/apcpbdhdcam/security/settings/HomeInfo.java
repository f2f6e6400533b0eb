/*
 * Holds the hub's home state as read from two kinds of JSON reply, with field defaults standing in
 * until a reply arrives. parseHomeInfo reads a status reply and hands its data object to
 * parseAlarmStatus. parseInitialSettings reads the initial settings and, when a data201 object is
 * present, runs the same parseAlarmStatus on it, so whichever parser runs last decides the alarm
 * fields. Both parsers overwrite result. The connection queries combine the connected flags with
 * DeviceRepository's remote access flag, and parseInitialSettings also passes release info to
 * DeviceRepository, state shared outside this object.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfo {
    /**
     * Status code of the most recently parsed reply; both parse methods overwrite it.
     */
    private int result = 0;
    private int armMode = 0;
    private boolean cameraConnected = false;
    private boolean sensorConnected = false;
    private boolean plugConnected = false;
    private boolean smartSwitchConnected = false;
    private boolean hdCameraConnected = false;
    private boolean ventilationFanConnected = false;
    private String deviceName;
    private int deviceStatus = 0;
    private int deviceKind = 0;
    /**
     * 31 is also what parseAlarmStatus restores when a reply carries no alarmReason, so a fresh
     * object and a reply without an alarm read the same.
     */
    private int deviceAreaNo = 31;
    private String alarmTime;
    private boolean overWrite = false;
    private boolean notEnough = false;
    private boolean glassBreakRegistered = false;
    private String sdAlertTime;
    private String glassBreakTime;
    private String garageTime;
    private String contractHubId;
    private String homeName;
    private String homeAddress;
    private boolean garageRegistered = false;
    private boolean ready = false;
    private boolean windowDoorOpened = false;
    private boolean homeInfoReceived = false;
    /**
     * true here, like mtuSetting 1, upnpSetting 1 and dataInterfaceVersion 100, matches the
     * fallback parseInitialSettings uses when that key is absent.
     */
    private boolean autoLoginAllowed = true;
    private boolean initialized = false;
    private List<Integer> countryIds;
    private List<Integer> locationIds;
    /**
     * Stays the USA area code until parseInitialSettings stores the required forwardingPlace
     * value.
     */
    private int forwardingPlace = AREA_CODE.USA.getCode();
    private boolean changePasswordRequired = false;
    private boolean firmUpdate = false;
    private boolean nodeUpdate = false;
    private int mtuSetting = 1;
    private boolean upnpSettingReceived = false;
    private int upnpSetting = Integer.parseInt("1");
    private int selectedCountry = 0;
    private int dataInterfaceVersion = 100;
    private boolean hasData201 = false;
    private int enableFunctions = 0;
    private boolean registeredThermostat = false;
    /**
     * Starts at 0, but parseInitialSettings writes -1 when servicePlan is absent, so after parsing
     * a missing plan reads -1 rather than 0.
     */
    private int servicePlan = 0;
    private int inPayment = -1;
    private int multiHubAvailability = 0;

    private int authVersion = 0;

    private int releaseCount = 0;
    private boolean releaseInfo = false;

    public int getResult() {
        return result;
    }

    public boolean hasData201() {
        return hasData201;
    }

    public int getSelectedCountry() {
        return selectedCountry;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getDeviceKind() {
        return deviceKind;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceAreaNo() {
        return deviceAreaNo;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public boolean isOverWrite() {
        return overWrite;
    }

    public boolean isNotEnough() {
        return notEnough;
    }

    public boolean isGlassBreakRegistered() {
        return glassBreakRegistered;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isGarageRegistered() {
        return garageRegistered;
    }

    public void setResult(int result) {
        this.result = result;
    }


    public void setContractHubId (String hubId) {
        this.contractHubId = hubId;
    }

    public void setCountryIds(List<Integer> countryIds) {
        this.countryIds = countryIds;
    }

    /**
     * A null reply returns with nothing changed. result and data are required and throw
     * JSONException when absent. homeInfoReceived turns true only after parseAlarmStatus finishes,
     * so a throw partway leaves the flag as it was while fields already set keep their new values.
     */
    public void parseHomeInfo (JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        CameraLogger.logTrace("setHomeInfoJsonObj JSONObject: " + jsonObject.toString());

        setResult(jsonObject.getInt("result"));

        JSONObject data = jsonObject.getJSONObject("data");

        parseAlarmStatus(data);
        homeInfoReceived = true;
    }


    /**
     * armMode, isConnectCamera, isConnectSensor and isConnectPlug are required; every other key is
     * optional and reads as false or empty when absent. The nested objects are reset to defaults
     * whenever they are missing, so no value from an earlier reply survives.
     */
    private void parseAlarmStatus(JSONObject data) throws JSONException {
        setArmMode(data.getInt("armMode"));
        setCameraConnected(data.getBoolean("isConnectCamera"));
        setSensorConnected(data.getBoolean("isConnectSensor"));
        setPlugConnected(data.getBoolean("isConnectPlug"));
        setSmartSwitchConnected(data.optBoolean("isConnectSmartSwitch"));
        setHdCameraConnected(data.optBoolean("isConnectHdCamera"));
        setVentilationFanConnected(data.optBoolean("isConnectVentilationFan"));
        // Arm status: a window/door is open, and the system is ready to arm (both optional).
        windowDoorOpened = data.optBoolean("isWindowDoorOpen");
        ready = data.optBoolean("isReady");

        JSONObject jsonObj = data.optJSONObject("alarmReason");
        if (jsonObj != null) {
            // Once alarmReason is present, all five of its keys are required.
            setDeviceStatus(jsonObj.getInt("deviceStatus"));
            setDeviceKind(jsonObj.getInt("deviceKind"));
            setDeviceName(jsonObj.getString("deviceName"));
            setDeviceAreaNo(jsonObj.getInt("deviceAreaNo"));
            setAlarmTime(jsonObj.getString("time"));
        } else {
            // These are the same defaults the fields start with, clearing any alarm from an
            // earlier reply.
            setDeviceStatus(0);
            setDeviceKind(0);
            setDeviceName(null);
            setDeviceAreaNo(31);
            setAlarmTime(null);
        }

        JSONObject obj = data.optJSONObject("sdAlert");
        if (obj != null) {
            setOverWrite(obj.optBoolean("overWrite"));
            setNotEnough(obj.optBoolean("notEnough"));
            // optString gives an empty string for a missing key, so sdAlertTime is empty when
            // sdAlert lacks it and null only when sdAlert itself is absent.
            setSdAlertTime(obj.optString("sdAlertTime"));
        } else {
            setOverWrite(false);
            setNotEnough(false);
            setSdAlertTime(null);
        }

        // Cleared first so that a missing registeredDevice object, or a time that is absent or
        // empty, leaves the device unregistered.
        setGlassBreakTime(null);
        setGlassBreakRegistered(false);
        setGarageTime(null);
        setGarageRegistered(false);
        JSONObject registeredDevice = data.optJSONObject("registeredDevice");
        if (registeredDevice != null) {
            String str = registeredDevice.optString("regGlassBreakTime");
            // optString does not return null here, so the length test decides; for example, an
            // empty regGlassBreakTime keeps glass break unregistered.
            if (str != null && str.length() > 0) {
                setGlassBreakTime(str);
                setGlassBreakRegistered(true);
            }
            str = registeredDevice.optString("regGarageTime");
            if (str != null && str.length() > 0) {
                setGarageTime(str);
                setGarageRegistered(true);
            }
        }
    }

    public void setCameraConnected(boolean cameraConnected) {
        this.cameraConnected = cameraConnected;
    }

    public int getArmMode() {
        return armMode;
    }

    public void setArmMode(int armMode) {
        this.armMode = armMode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLocationIds(List<Integer> locationIds) {
        this.locationIds = locationIds;
    }

    /**
     * A null reply returns with nothing changed. result, data, isInit, forwardingPlace,
     * isChangePassword, firmupdate, CountryIDs and LocationIDs are required; the rest fall back to
     * defaults. Fields are written in order, so a JSONException partway leaves the earlier ones
     * updated.
     */
    public void parseInitialSettings(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        CameraLogger.logTrace("setSetInitialJsonObj JSONObject: " + jsonObject.toString());

        setResult(jsonObject.getInt("result"));

        JSONObject data = jsonObject.getJSONObject("data");

        setInitialized(data.getBoolean("isInit"));
        setForwardingPlace(data.getInt("forwardingPlace"));
        setChangePasswordRequired(data.getBoolean("isChangePassword"));
        setFirmUpdate(data.getBoolean("firmupdate"));
        setNodeUpdate(data.optBoolean("nodeupdate"));
        setMtuSetting(data.optInt("mtuSetting", 1));
        autoLoginAllowed = data.optBoolean("isAutoLogin", true);

        List<Integer> values = new ArrayList<>();
        // Each element must be an integer or getInt throws; an empty array stores an empty list.
        JSONArray array = data.getJSONArray("CountryIDs");
        int length = array.length();
        for (int i = 0; i < length; ++i) {
            values.add(array.getInt(i));
        }
        setCountryIds(values);

        // A fresh list is needed because countryIds now holds the previous one; clearing it would
        // empty the stored country ids.
        values = new ArrayList<>();
        array = data.getJSONArray("LocationIDs");
        length = array.length();
        for (int i = 0; i < length; ++i) {
            values.add(array.getInt(i));
        }
        setLocationIds(values);

        setDataInterfaceVersion(data.optInt("dataInterfaceVer", 100));
        setUpnpSettingReceived(data.optBoolean("UPnPSettingReceived", false));
        setUpnpSetting(data.optInt("UPnPSetting", Integer.parseInt("1")));

        {   // release info padded with 0 up to the number of status values
            ArrayList<Integer> listInt = new ArrayList<>();
            if (data.has("releaseInfo")) {
                JSONArray jsonArray = data.getJSONArray("releaseInfo");
                int lengthTemp = jsonArray.length();
                // The count comes from statusValues, not from the array: with five status values
                // and releaseInfo [3, 1] the list is [3, 1, 0, 0, 0], and extra array entries are
                // dropped.
                for (int i = 0; i < SecurityDatabaseContract.SecuritySettings.DisplayedNodesTable.statusValues.size(); ++i) {
                    listInt.add(i < lengthTemp ? jsonArray.getInt(i) : 0);
                }
            }
            // Runs even without releaseInfo, then with an empty list.
            DeviceRepository.setStoredIds(listInt);
        }

        // selectedCountry, authVersion and enableFunctions become 0 when absent, and contractHubId
        // becomes an empty string.
        setSelectedCountry(data.optInt("selectedCountry"));

        setAuthVersion(data.optInt("authVersion"));

        setEnableFunctions(data.optInt("enableFunctions"));

        setContractHubId(data.optString("contractHubId"));

        // -1 when absent, unlike the field's starting value of 0; inPayment uses -1 both ways.
        setServicePlan(data.optInt("servicePlan", -1));

        setInPayment(data.optInt("inPayment", -1));

        JSONObject settingJson = null;
        // collaboInfo is ignored unless remote access is allowed, and the thermostat flag is then
        // forced false, as it is when the object is absent.
        if (DeviceRepository.getInstance().isRemoteAccessAllowed()) {
            settingJson = data.optJSONObject("collaboInfo");
        }
        if (settingJson != null)
            setRegisteredThermostat(
                    settingJson.optBoolean("registeredThermostat", false));
        else
            setRegisteredThermostat(false);
        // An absent key keeps the repository's current value instead of a constant; a present
        // non-integer value throws.
        setMultiHubAvailability(
                data.has("multiHubAvailability")? data.getInt("multiHubAvailability") :
                        DeviceRepository.getInstance().getMultiHubAvailability());

        // Reset on each call so a reply without data201 does not report one from before. When
        // data201 is present, its alarm status overwrites the fields from parseHomeInfo, though
        // homeInfoReceived is left untouched.
        hasData201 = false;
        JSONObject data201 = data.optJSONObject("data201");
        if (data201 != null) {
            hasData201 = true;
            parseAlarmStatus(data201);
        }
    }

    public void setSensorConnected(boolean sensorConnected) {
        this.sensorConnected = sensorConnected;
    }

    public void setForwardingPlace(int forwardingPlace) {
        this.forwardingPlace = forwardingPlace;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setPlugConnected(boolean plugConnected) {
        this.plugConnected = plugConnected;
    }

    public boolean isCameraConnected() {
        return cameraConnected;
    }

    public void setSdAlertTime(String sdAlertTime) {
        this.sdAlertTime = sdAlertTime;
    }


    public void setSmartSwitchConnected(boolean smartSwitchConnected) {
        this.smartSwitchConnected = smartSwitchConnected;
    }

    public void setMtuSetting(int mtuSetting) {
        this.mtuSetting = mtuSetting;
    }

    /**
     * Counts the sensor, camera, HD camera, smart switch and fan; the plug flag is not part of
     * this test.
     */
    public boolean isAnyDeviceConnected() {
        return sensorConnected || isCameraConnected()
                || isHdCameraConnected() || isSmartSwitchConnected()
                || isVentilationFanConnected();
    }
    public void setAuthVersion(int authVersion) {
        this.authVersion = authVersion;
    }

    public void setGlassBreakTime(String glassBreakTime) {
        this.glassBreakTime = glassBreakTime;
    }

    public void setHdCameraConnected(boolean hdCameraConnected) {
        this.hdCameraConnected = hdCameraConnected;
    }

    public boolean isPlugConnected() {
        return plugConnected;
    }

    public void setGarageTime(String garageTime) {
        this.garageTime = garageTime;
    }

    public void setVentilationFanConnected(boolean ventilationFanConnected) {
        this.ventilationFanConnected = ventilationFanConnected;
    }

    public void setEnableFunctions(int enableFunctions) {
        this.enableFunctions = enableFunctions;
    }

    public boolean isSmartSwitchConnected() {
        return smartSwitchConnected;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setMultiHubAvailability(int multiHubAvailability) {
        this.multiHubAvailability = multiHubAvailability;
    }

    public boolean isHdCameraConnected() {
        return hdCameraConnected;
    }

    public void setChangePasswordRequired(boolean changePasswordRequired) {
        this.changePasswordRequired = changePasswordRequired;
    }

    public void setServicePlan(int servicePlan) {
        this.servicePlan = servicePlan;
    }

    public boolean isVentilationFanConnected() {
        return ventilationFanConnected;
    }

    public int getForwardingPlace() {
        return forwardingPlace;
    }

    public void setFirmUpdate(boolean firmUpdate) {
        this.firmUpdate = firmUpdate;
    }

    public void setInPayment(int inPayment) {
        this.inPayment = inPayment;
    }

    public int getInPayment() {
        return inPayment;
    }

    public int getReleaseCount() {
        return releaseCount;
    }

    public void setNodeUpdate(boolean nodeUpdate) {
        this.nodeUpdate = nodeUpdate;
    }

    public void setUpnpSetting(int upnpSetting) {
        this.upnpSetting = upnpSetting;
    }

    public boolean hasReleaseInfo() {
        return releaseInfo;
    }

    public void setRegisteredThermostat(boolean registeredThermostat) {
        this.registeredThermostat = registeredThermostat;
    }

    public void setDataInterfaceVersion(int dataInterfaceVersion) {
        this.dataInterfaceVersion = dataInterfaceVersion;
    }

    /**
     * Returns the stored list itself, which is null until country ids are set.
     */
    public List<Integer> getContractCountryIds() {
        return countryIds;
    }

    public void setUpnpSettingReceived(boolean upnpSettingReceived) {
        this.upnpSettingReceived = upnpSettingReceived;
    }

    public void setSelectedCountry(int selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    public List<Integer> getLocationIds() {
        return locationIds;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setOverWrite(boolean overWrite) {
        this.overWrite = overWrite;
    }

    public boolean isFirmUpdate() {
        return firmUpdate;
    }

    public void setNotEnough(boolean notEnough) {
        this.notEnough = notEnough;
    }

    public void setDeviceKind(int deviceKind) {
        this.deviceKind = deviceKind;
    }

    public boolean isNodeUpdate() {
        return nodeUpdate;
    }

    public void setDeviceAreaNo(int deviceAreaNo) {
        this.deviceAreaNo = deviceAreaNo;
    }

    public void setGlassBreakRegistered(boolean glassBreakRegistered) {
        this.glassBreakRegistered = glassBreakRegistered;
    }

    public int getMtuSetting() {
        return mtuSetting;
    }

    public void setGarageRegistered(boolean garageRegistered) {
        this.garageRegistered = garageRegistered;
    }

    public String getHomeName() {
        return homeName;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public int getAuthVersion() {
        return authVersion;
    }

    public int getEnableFunctions() {
        return enableFunctions;
    }

    public String getContractHubId () {
        return contractHubId;
    }

    public boolean isRegisteredThermostat() {
        return registeredThermostat;
    }

    /**
     * The thermostat counts only while remote access is allowed; the checks run in order and the
     * first connected option returns true.
     */
    public boolean hasConnectedOption() {
        if (isPlugConnected()) {
            return true;
        }
        if (DeviceRepository.getInstance().isRemoteAccessAllowed()) {
            if (isRegisteredThermostat())
                return true;
        }
        if (isSmartSwitchConnected()) {
            return true;
        }
        if (isVentilationFanConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Each connected option raises the count and overwrites the type, so the type ends as the last
     * one found: 1 plug, 2 thermostat (only with remote access), 3 smart switch, 4 fan.
     */
    public int getConnectionType() {
        int connectionType = 0;
        int countOfRegisteredService = 0;
        if (isPlugConnected()) {
            ++countOfRegisteredService;
            connectionType = 1;
        }

        if (DeviceRepository.getInstance().isRemoteAccessAllowed()) {
            if (isRegisteredThermostat()) {
                ++countOfRegisteredService;
                connectionType = 2;
            }
        }
        if (isSmartSwitchConnected()) {
            ++countOfRegisteredService;
            connectionType = 3;
        }
        if (isVentilationFanConnected()) {
            ++countOfRegisteredService;
            connectionType = 4;
        }

        // more than one service connected: no single connection type
        if (countOfRegisteredService > 1)
            connectionType = 0;

        // Example: plug and fan give count 2 and type 0; only the fan gives 4; none gives 0.
        return connectionType;
    }

    // The one-device control screens go back to the device list when this is 0.
    public int getSelectionCount() {
        // Returns a type code from 0 to 4, not a count of services.
        return getConnectionType();
    }

    public boolean isUpnpSettingReceived() {
        return upnpSettingReceived;
    }

    public int getMultiHubAvailability() {
        return multiHubAvailability;
    }

    public int getServicePlan() {
        return servicePlan;
    }

    public boolean isWindowDoorOpened() {
        return windowDoorOpened;
    }

    public boolean isAutoLoginAllowed() {
        return autoLoginAllowed;
    }

    // Once a home status reply was read, START_HOME only refreshes it.
    public boolean isRefreshOnly() {
        // Nothing in this class resets homeInfoReceived, so once true it stays true for this
        // object.
        return homeInfoReceived;
    }
}
