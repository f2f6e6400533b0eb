/*
 * Assembles the JSON bodies the app sends in its network requests, filling them from the
 * CameraSettings singleton, the network controller, the notifier and the device clock, and offers
 * static helpers that convert between bit lists, longs and byte arrays and sort arrays of objects
 * by a string key. Most builders return a new JSONObject, while addTimestamp fills in the object
 * passed to it and buildEmptyRequest reuses it. buildDigestAuthJson needs a server challenge
 * holding realm, nonce, qop and algorithm. buildRequestWithInHouse also writes its inHouse result
 * back into CameraSettings, so later readers of that property see the last request's value.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.Time;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON request bodies.
 */
public class NetworkJsonBuilder {
    /**
     * Created when the class loads, so getInstance normally returns this object without entering
     * its null branch.
     */
    private static NetworkJsonBuilder instance = new NetworkJsonBuilder();

    private NetworkJsonBuilder() {
    }

    public static NetworkJsonBuilder getInstance() {
        if (instance == null) {
            instance = new NetworkJsonBuilder();
        }
        return instance;
    }

    /**
     * Returns the bits of value least significant first, with at least eight entries. Example: 5
     * gives "101", padded to "00000101", reversed to "10100000", so the list is true, false, true,
     * then five false. Values above 255 give one entry per binary digit, and a negative value
     * gives 64 entries.
     */
    public static List<Boolean> longToBooleanBits(long value) {
        List<Boolean> boolArray = new ArrayList<>();
        String binaryString = Long.toBinaryString(value);
        // Padding to eight digits keeps the list one full byte long for small values, so it lines
        // up with booleanBitsToJsonArray and booleanBitsToLong.
        if (binaryString.length() < 8) {

                int padSize = 8 - binaryString.length();
                for (int i = 0; i < padSize; i++) {
                    binaryString = "0" + binaryString;
                }
        }
        // Reversing makes index 0 the lowest bit.
        binaryString = new StringBuilder(binaryString).reverse().toString();
        for (int i = 0; i < binaryString.length(); i++) {
            if (binaryString.charAt(i) == '0') {
                boolArray.add(false);
            } else {
                boolArray.add(true);
            }
        }
        return boolArray;
    }
    /**
     * Expands each array element into eight bits, lowest bit first. Example: [3, 128] gives true,
     * true, six false, then seven false and a final true. Each element is narrowed to a byte
     * first, so 257 reads as 1. If an element is not an int, the error is printed and the bits
     * gathered so far are returned.
     */
    public static List<Boolean> jsonArrayToBooleanBits(JSONArray jsonArray) {
        List<Boolean> boolArray = new ArrayList<>();
        try {
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                byte value = (byte)jsonArray.getInt(i);
                for (int ii = 0; ii < 8; ii++) {
                    boolArray.add((value & (1 << ii)) != 0 ? true : false);
                }
        }
        } catch  (JSONException e) {
            e.printStackTrace();
        }
        return boolArray;
    }


    /**
     * Packs the list back into bytes, eight entries per array element with index 0 as the lowest
     * bit. Example: true, false, true and five false give [5]. Entries after the last complete
     * group of eight are not written, so an empty or seven-entry list yields an empty array.
     */
    public static JSONArray booleanBitsToJsonArray(List<Boolean>  boolArray) {
        int value = 0;
        int position = 0;
        int arrayPosition = 0;
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < boolArray.size(); i++) {
                if (boolArray.get(i)) {
                    value |= (1 << position);
                }
                position++;
                if (position == 8) {
                    jsonArray.put(arrayPosition, value);
                    arrayPosition++;
                    value = 0;
                    position = 0;
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    /**
     * Sorts the objects by the string under key, largest first, by comparing each slot with every
     * later one and swapping whenever the later value is greater, which takes on the order of n
     * squared comparisons. Comparison is by character, so "9" sorts before "10". A missing key or
     * a non-object element throws JSONException.
     */
    public static JSONArray sortJsonByKeyDesc (JSONArray jsonArray, String key) throws JSONException{
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i=0,size=jsonArray.length(); i<size; i++) {
            jsonValues.add( jsonArray.getJSONObject(i));
        }

        for (int i=0,size=jsonArray.length()-1; i<size; i++) {
            for (int ii=i+1,size2=jsonArray.length(); ii<size2; ii++) {
                String iValue = jsonValues.get(i).getString(key);
                String iiValue = jsonValues.get(ii).getString(key);
                if (iValue.compareTo(iiValue) < 0)  {
                    Collections.swap(jsonValues, i, ii);
                }
            }
        }

        return new JSONArray(jsonValues);
    }

    /**
     * Turns a bit list into a number, treating index 0 as the lowest bit, and returns 0 for null.
     * The list is written as "1"/"0" in order, reversed, and position i of the reversed string
     * adds 2 to the power 7 - i. Example: true, false, true and five false give "10100000",
     * reversed "00000101", so 4 + 1 = 5, matching longToBooleanBits(5).
     */
    public static long booleanBitsToLong (List<Boolean> boolArray) {
        if (boolArray == null) {
            return (long)0;
        }
        StringBuilder binString = new StringBuilder();
        for (Boolean value: boolArray) {
            binString.append(value? "1":"0");
        }
        binString = new StringBuilder(binString).reverse();
        double DecValue = 0;
        char c = 0;
        for (int i=0; i<binString.length(); i++) {
            c = binString.charAt(i);
            if (c == '1') {
                DecValue += Math.pow(2, 8 - i - 1);
            }
        }
        Double d = DecValue;
        // The sum is built as a double, and longValue drops any fractional part.
        return d.longValue();
    }



    /**
     * Same exchange sort as sortJsonByKeyDesc but with the comparison reversed, so values end up
     * smallest first.
     */
    public static JSONArray sortJsonByKeyAlt (JSONArray jsonArray, String key) throws JSONException {
        List<JSONObject> jsonValues = new ArrayList<>();
        for (int i=0,size=jsonArray.length(); i<size; i++) {
            jsonValues.add( jsonArray.getJSONObject(i));
        }

        for (int i=0,size=jsonArray.length()-1; i<size; i++) {
            for (int ii=i+1,size2=jsonArray.length(); ii<size2; ii++) {
                String iValue = jsonValues.get(i).getString(key);
                String iiValue = jsonValues.get(ii).getString(key);
                if (iiValue.compareTo(iValue) < 0)  {
                    Collections.swap(jsonValues, i, ii);
                }
            }
        }

            return new JSONArray(jsonValues);

    }

    /**
     * Returns 32 characters, each chosen by a coin flip between a digit 0-9 and an uppercase
     * letter A-Z, drawn from SecureRandom, so every call yields a fresh value.
     */
    private String generateNonce() {
        StringBuilder nonceBuilder = new StringBuilder();
        Random rand = new SecureRandom();
        int c;
        for (int i = 0; i < 32; i++) {
            c = rand.nextInt(2);
            if (c == 0) {
                nonceBuilder.append(String.valueOf(rand.nextInt(10)));
            } else {
                nonceBuilder.append(String.valueOf((char)('A'+rand.nextInt(26))));
            }
        }
        return nonceBuilder.toString();
    }

    /** Creates the download request.
     *
     * @param requestId Command request value
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject buildDownloadRequest(int requestId) throws JSONException {

        // Sends the camera's primary name as data.id and the value from getOwnMacAddress2 as
        // sipnum next to the request code.
        CameraSettings cameraSettings = CameraSettings.getInstance();
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        String cameraName = cameraSettings.getPrimaryName();
        data.put("id", cameraName);
        jsonObject.put("request", requestId);
        jsonObject.put("sipnum", NetworkController.getInstance().getOwnMacAddress2());
        jsonObject.put("data", data);
        CameraLogger.logTrace("REC021 download jsonObj = "+jsonObject.toString());
        return jsonObject;
    }

    /** Creates JSON object containing deviceKind and deviceNo.
     *
     * @param kind    Kind of the device
     * @param number  Number of the device
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject buildDeviceKindJson(int kind, int number) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceKind", kind);
        jsonObject.put("deviceNo", number);
        return jsonObject;
    }

    /**
     * Like buildRequest but adds inHouse from checkHdcamConnected, which stays true if that check
     * throws AuthException. The same value is stored as the inHouse property in CameraSettings
     * before data, when not null, is attached.
     */
    public JSONObject buildRequestWithInHouse (int requestId, JSONObject data) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("request", requestId);
        boolean inHouse = true;
        try {
            inHouse = NetworkController.getInstance().checkHdcamConnected();
        } catch (ApiClient.AuthException e) {
            e.printStackTrace();
        }
        jsonObject.put("inHouse", inHouse);
        CameraSettings.getInstance().putProperty("inHouse", Boolean.valueOf(inHouse));
        if (data != null) {
            jsonObject.put("data", data);
        }

        return jsonObject;
    }
    /**
     * Strips colons and lowercases with a fixed locale, so "AA:BB:CC:DD:EE:FF" becomes
     * "aabbccddeeff"; a null macAddress throws NullPointerException. The name comes from
     * getSmartphoneName(true).
     */
    public JSONObject buildMacAddressJson(String macAddress) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("macAddress", macAddress.replaceAll(":", "").toLowerCase(Locale.US));
        jsonObject.put("name", CameraSettings.getInstance().getSmartphoneName(true));
        return jsonObject;
    }

    /**
     * Writes offsetUTC and time into the given object and returns that same object. gmtoff is in
     * seconds, so dividing by 60 gives minutes, for example 32400 becomes 540. Time months run
     * from 0, so one is added before formatting as "yyyy-MM-dd HH:mm:ss".
     */
    public JSONObject addTimestamp (JSONObject jsonObject) throws JSONException {
        Time aTime = new Time();
        aTime.setToNow();
        //add time data
        long gmtOffsetVal = aTime.gmtoff;
        String cameraTimeString = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                aTime.year, aTime.month + 1, aTime.monthDay,
                aTime.hour, aTime.minute, aTime.second);
        //add time data
        jsonObject.put("offsetUTC", gmtOffsetVal / 60);
        jsonObject.put("time", cameraTimeString);
       return  jsonObject;
    }

    /**
     * Answers a digest challenge: realm, nonce and qop are copied from the challenge, the method
     * is fixed to POST, nc to "00000001" and a new cnonce is generated on every call, and
     * CameraSettings.buildDigest turns these into the response value. The username is the stored
     * ownextensionnumber extra. A challenge missing realm, nonce, qop or algorithm throws
     * JSONException.
     */
    public JSONObject buildDigestAuthJson(JSONObject jsonObject, String requestString) throws JSONException{
        CameraSettings cameraSettings = CameraSettings.getInstance();

        CameraSettings.CameraInfo cameraInfo = new CameraSettings.CameraInfo();
        cameraInfo.title = cameraSettings.getExtra2("ownextensionnumber").toString();
        cameraInfo.name = jsonObject.getString("realm"); //realm
        cameraInfo.code = jsonObject.getString("nonce"); //nonce
        cameraInfo.serialNumber = "POST";
        cameraInfo.address = requestString;
        cameraInfo.firmwareVersion = "00000001"; //nc
        cameraInfo.firmwareVersion2 = generateNonce(); //cnonce
        cameraInfo.extra = jsonObject.getString("qop"); //qop
        String digest = CameraSettings.buildDigest(cameraInfo);

        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("realm", cameraInfo.name);
        jsonObject1.put("nonce", cameraInfo.code);
        jsonObject1.put("qop", cameraInfo.extra);
        jsonObject1.put("nc", cameraInfo.firmwareVersion);
        jsonObject1.put("cnonce", cameraInfo.firmwareVersion2);
        jsonObject1.put("algorithm", jsonObject.getString("algorithm"));
        jsonObject1.put("uri", cameraInfo.address);
        jsonObject1.put("username", cameraInfo.title);
        jsonObject1.put("response", digest);

        //device kinds to request
        JSONArray deviceKindArray = new JSONArray();
        // The deviceKinds array is always sent in this fixed order: 0, 4, 3, 5.
        deviceKindArray.put(0);
        deviceKindArray.put(4);
        deviceKindArray.put(3);
        deviceKindArray.put(5);
        jsonObject1.put("deviceKinds", deviceKindArray);

        return jsonObject1;
    }

    /**  Creates JSONObject containing LEDbaseUnit.
     *
     * @param state Is baseunit LED turn on/off
     * @return  JSONObject
     * @throws JSONException
     */
    public JSONObject buildLedJson(boolean state) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("LEDbaseUnit", state);
        return jsonObject;
    }

    /**
     * Sends the interface version, enabled functions, local time with UTC offset in minutes,
     * phoneType 1 and, when set, smartphoneName. With includePushId the cached registration id is
     * sent, or one loaded through the app context when the cache is null.
     */
    public JSONObject buildDeviceInfoJson(boolean includePushId, String deviceName) throws JSONException {
        CameraSettings cameraSettings = CameraSettings.getInstance();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dataInterfaceVer", 300);   // data interface version
        jsonObject.put("enableFunctions", cameraSettings.getDefaultMode());

        Time aTime = new Time();
        aTime.setToNow();
        //add time data
        long gmtOffsetVal = aTime.gmtoff;
        String cameraTimeString = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                aTime.year, aTime.month + 1, aTime.monthDay,
                aTime.hour, aTime.minute, aTime.second);
        jsonObject.put("offsetUTC", gmtOffsetVal / 60);
        jsonObject.put("time", cameraTimeString);

        String name = cameraSettings.getSmartphoneName(false);
        if (!TextUtils.isEmpty(name)) {
            jsonObject.put("smartphoneName", name);
        }


        if (includePushId) {
            String pushId = SecurityNotifier.getInstance().getRegistrationId();
            jsonObject.put("pushID",
                    (pushId == null) ? SecurityNotifier.getInstance().loadRegistrationId(ModelInterface.getInstance().getAppContext()) : pushId);
        }
        jsonObject.put("phoneType", 1);

        // The base unit id for deviceName selects which per-unit location permission is checked
        // below.
        int vianaId = cameraSettings.getBaseVianaId(deviceName);

        //location access flag, sent as 1 or 0
        int accessLocation = (ActivityCompat.checkSelfPermission(ModelInterface.getInstance().getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (!TextUtils.isEmpty(cameraSettings.getGpsMode())) &&
                        ((cameraSettings.countEnabledBaseUnits() < 4) || cameraSettings.isLocationAllowed(vianaId)) ? 1 : 0;

        // Taken together with the line above, accessLocation is 1 when isLocationAllowed(vianaId)
        // is true, or when fine location permission is granted, a GPS mode is set and fewer than
        // four base units are enabled; otherwise it is 0.
        jsonObject.put("accessLocation", (TextUtils.isEmpty(cameraSettings.getGpsMode()) || ActivityCompat.checkSelfPermission(ModelInterface.getInstance().getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && cameraSettings.isLocationAllowed(vianaId) ? 1 : accessLocation);

        return jsonObject;
    }

    /**
     * Creates JSON object containing the SSID.
     *
     * @return SSID JSONObject
     * @throws JSONException
     */
    public JSONObject buildSsidJson() throws JSONException {
        CameraSettings cameraSettings = CameraSettings.getInstance();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("SSID", cameraSettings.getSsid());
        return jsonObject;

    }

    /**
     * Creates request with optional data.
     * @param requestId Command request value
     * @param data      Optional command data
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject buildRequest(int requestId, JSONObject data) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("request", requestId);
        if (data != null) {
            jsonObject.put("data", data);
        }
        return jsonObject;
    }

    /** Creates JSONObject containing Time settings.
     *
     * @param type     1 to sync with the given phone, otherwise time settings from the smartphone.
     * @param cameraId Id of the synchronized phone, used only when type is 1.
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject buildSyncSettingsJson(int type, int cameraId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only type 1 produces a sync-to-phone body; any other type ignores cameraId and returns
        // the smartphone time body with setType 0.
        if (type == 1) {
            jsonObject.put("setType", type);
            jsonObject.put("syncronizedPhone", cameraId);
            return jsonObject;
        }
        return buildTimeSettingsJson(); //Default to smartphone time settings
    }

    /** Creates JSONObject containing password.
     *
     * @param pass Password
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject buildPasswordJson(String pass) throws JSONException{
        // A null password yields null rather than an object, so callers must check before
        // attaching it.
        if (pass == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("password", pass);
        return jsonObject;
    }

    /** Builds the AP mode settings json object.
     * @return AP mode setting json object
     */
    public JSONObject buildApModeSettingsJson() throws JSONException {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isAPMode", true);

        //add SSID
        jsonObject.put("SSID", cameraSettings.getSsid());

        //Add encryption
        jsonObject.put("encryption", cameraSettings.getEncryption());

        //add password
        String password = cameraSettings.getPassword();
        // A missing password is sent as an empty string so the key is always present.
        if (password == null) {
            jsonObject.put("password","");
        } else {
            jsonObject.put("password", password);
        }
        //add macAddress
        jsonObject.put("macAddress", "");
        // With static addressing, each address field is sent only when its setting is not null;
        // with DHCP, every address field is sent as an empty string.
        boolean isDhcp = cameraSettings.isDhcp();
        //add ip settings
        jsonObject.put("isBaseUnitDhcp", isDhcp);
        if (!isDhcp) {
            //add ipAddress
            String ipAddress = cameraSettings.getIpAddress();
            if (ipAddress != null) {
                jsonObject.put("ipAddress", ipAddress);
            }
            //add gateway
            String gateWay = cameraSettings.getGateway();
            if (gateWay != null) {
                jsonObject.put("gateway", gateWay);
            }
            //add subnet mask
            String subnetMask = cameraSettings.getSubnetMask();
            if (subnetMask != null) {
                jsonObject.put("subnetMask", subnetMask);
            }
            //add dns 1 info
            String dns1String = cameraSettings.getDns1();
            if (dns1String != null) {
                jsonObject.put("dnsserver1", dns1String);
            }
            //add dns 2 info
            String dns2String = cameraSettings.getDns2();
            if (dns2String != null) {
                jsonObject.put("dnsserver2", dns2String);
            }
        } else {
            jsonObject.put("ipAddress","");
            jsonObject.put("gateway", "");
            jsonObject.put("subnetMask", "");
            jsonObject.put("dnsServer1","");
            jsonObject.put("dnsServer2", "");
        }

        return jsonObject;
    }
    /**
     * Creates time JSON object.
     *
     * @return Time JSONObject
     * @throws JSONException
     */
    public JSONObject buildTimeSettingsJson() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        Time aTime = new Time();
        aTime.setToNow();

        //add time data
        long gmtOffsetVal = aTime.gmtoff;
        String cameraTimeString = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                aTime.year, aTime.month + 1, aTime.monthDay,
                aTime.hour, aTime.minute, aTime.second);
        // The offset in minutes is narrowed to int, which holds any real time zone offset.
        int offsetValue = (int)(gmtOffsetVal / 60);

        //add time data
        jsonObject.put("setType", 0); //default to sync smartphone
        jsonObject.put("time", cameraTimeString);
        jsonObject.put("offsetUTC", offsetValue);

        return jsonObject;
    }

    /**
     * Body containing only the current time.
     *
     * @return JSONObject with offsetUTC and time
     * @throws JSONException
     */
    public JSONObject buildEmptyRequest() throws JSONException {
        // The body carries only offsetUTC and time, added by addTimestamp.
        JSONObject jsonObject = new JSONObject();
        return addTimestamp(jsonObject);
    }

    /** Creates JSONObject that contains dataInterfaceVer.
     *
     * @return JSONObject containing dataInterfaceVer
     * @throws JSONException
     */
    public JSONObject buildInterfaceVersionJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dataInterfaceVer", 300);   // data interface version
        return jsonObject;
    }
}
