/*
 * Builds the JSON bodies sent to the camera: request envelopes with an in-house flag, login and
 * digest-auth objects, registration, Wi-Fi and time settings, and stream endpoints. Several
 * builders read HdCameraManager and HdcamConnectionManager singletons at call time, so those
 * singletons must hold current settings before the builder runs. Time fields come from the device
 * clock, and every time zone offset is sent in minutes. Static helpers convert between 32-entry
 * flag lists and numbers, and classify request codes.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import android.text.format.Time;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
  /**
   * Created when the class loads. The null check in getInstance creates a new instance only if
   * this field is null.
   */
  private static RequestBuilder instance = new RequestBuilder();

  /**
   * Entry k of an n-entry list weighs 2^(32-n+k), so in a 32-entry list entry 0 is the lowest bit.
   * Entries 0 and 2 true give 1+4=5, and entry 31 alone gives 2147483648. A null list gives 0. The
   * sum is built in a double and then truncated to long.
   */
  public static long boolListToLong(List<Boolean> bits) {
    if (bits == null) {
      return 0;
    }

    String binary = "";
    for (boolean bit : bits) {
      if (bit) {
        binary += "1";
      }
      else {
        binary += "0";
      }
    }

    // Reversing moves the last list entry to index 0, where it takes the highest weight, 2^31 for
    // a 32-entry list.
    binary = new StringBuilder(binary).reverse().toString();

    double bitCounter = 0;
    for (int i = 0; i < binary.length(); i++) {
      if (binary.charAt(i) == '1') {
        bitCounter += Math.pow(2, 32 - i - 1);
      }
    }
    return Double.valueOf(bitCounter).longValue();
  }

  public static RequestBuilder getInstance() {
    if (instance == null) {
      instance = new RequestBuilder();
    }

    return instance;
  }

  /**
   * The inverse of boolListToLong for values that fit in 32 bits. For example, 5 becomes "101", is
   * padded to 32 digits and is reversed so that entry 0 is the lowest bit, giving [true, false,
   * true, false, ...] with 32 entries. Longer binary strings, such as the 64 digits of a negative
   * value, are not trimmed, so the list then has more entries.
   */
  public static List<Boolean> longToBoolList(long value) {
    ArrayList<Boolean> result = new ArrayList<Boolean>();

    String bits = Long.toBinaryString(value);
    if (bits.length() < 32) {
      int rest = 32 - bits.length();
      for (int i = 0; i < rest; i++) {
        bits = "0" + bits;
      }
    }

    bits = new StringBuilder(bits).reverse().toString();

    for (int i = 0; i < bits.length(); i++) {
      if (bits.charAt(i) == '0') {
        result.add(false);
      }
      else {
        result.add(true);
      }
    }

    return result;
  }

  /**
   * Returns true for exactly the seven listed request codes and false for every other value.
   */
  public static boolean isSpecialRequest(int request) {

    if (request == 1
        || request == 104
        || request == 107
        || request == 108
        || request == 602
        || request == 628
        || request == 929) {

      return true;

    }
    else {
      return false;
    }
  }

  /**
   * getInt throws JSONException when the "request" key is missing or is not numeric.
   */
  public int getRequest(JSONObject request) throws JSONException {
    int value;

    value = request.getInt("request");

    return value;
  }

  /**
   * Wraps the code and the current in-house flag. A null payload adds no "data" key at all.
   */
  public JSONObject buildRequest(int request, JSONObject data) throws JSONException {

    JSONObject result = new JSONObject();
    result.put("request", request);
    result.put("inHouse", HdcamConnectionManager.getInstance().isHomeConnected());

    if (data != null) {
      result.put("data", data);
    }

    return result;
  }

  /**
   * A null hash yields null instead of an object, so callers must check the result before sending
   * it.
   */
  public JSONObject buildLogin(String hashKey) throws JSONException {
    if (hashKey == null) {
      return null;
    }

    JSONObject result = new JSONObject();
    result.put("loginPassword", hashKey);
    result.put("dataInterfaceVer", 100);

    int timezone;

    Time now = new Time();
    now.setToNow();
    // getOffset at the current instant includes daylight saving. Milliseconds become minutes, so
    // UTC+9 gives 32400000 / 1000 / 60 = 540.
    timezone = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;

    result.put("timeYear", now.year);
    // Time.month counts from 0, so January is sent as 1.
    result.put("timeMonth", now.month + 1);
    result.put("timeDay", now.monthDay);
    result.put("timeHour", now.hour);
    result.put("timeMinute", now.minute);
    result.put("timeSecond", now.second);
    result.put("timezone", timezone);

    return result;
  }

  /**
   * HdCameraManager.buildHashKey computes the response from the user id as a string, the realm,
   * the nonce, the request string as the method, and the uri. The algorithm is echoed back but is
   * not passed to the hash, and username is put as a number.
   */
  public JSONObject buildDigestAuth(String realm, String nonce, String request, String algorithm,
                                    String uri, int userId) throws JSONException {

    HdCameraManager.HashParams params = new HdCameraManager.HashParams();
    params.user = String.valueOf(userId);
    params.realm = realm;
    params.nonce = nonce;
    params.method = request;
    params.uri = uri;
    String response = HdCameraManager.buildHashKey(params);

    JSONObject result = new JSONObject();
    result.put("realm", realm);
    result.put("nonce", nonce);
    result.put("algorithm", algorithm);
    result.put("uri", uri);
    result.put("username", userId);
    result.put("response", response);

    return result;
  }

  /**
   * Colons are stripped and the hex is lowercased with Locale.US, so "AA:BB:CC:00:11:22" becomes
   * "aabbcc001122". mac must not be null.
   */
  public JSONObject buildRegister(String mac, boolean force) throws JSONException {
    JSONObject result = new JSONObject();
    String macAddress = mac.replaceAll(":", "");
    result.put("Mac", macAddress.toLowerCase(Locale.US));
    result.put("Name",HdCameraManager.getInstance().getSmartphoneName());
    result.put("forcedReg", force);
    return result;
  }

  /**
   * A null password is sent as an empty string. The static addressing fields are written only when
   * DHCP is off, and each one is left out when its getter returns null.
   */
  public JSONObject buildWifiSettings() throws JSONException {

    HdCameraManager hdcam = HdCameraManager.getInstance();
    JSONObject result = new JSONObject();
    result.put("SSID", hdcam.getSsid());
    result.put("Encryption", hdcam.getEncryptionType());
    String password = hdcam.getPassword();

    if( null == password ){
      result.put("password", "");
    }
    else{
      result.put("password", password);
    }

    boolean isDhcp = hdcam.isDhcpEnabled();
    result.put("isBaseUnitDhcp", isDhcp);

    if (!isDhcp) {
      String value;
      value = hdcam.getIpAddress();
      if (value != null) {
        result.put("ipAddress", value);
      }

      value = hdcam.getGateway();
      if (value != null) {
        result.put("gateway", value);
      }

      value = hdcam.getSubnetMask();
      if (value != null) {
        result.put("subnetMask", value);
      }

      value = hdcam.getDnsServer1();
      if (value != null) {
        result.put("dnsServer1", value);
      }
      value = hdcam.getDnsServer2();
      if (value != null) {
        result.put("dnsServer2", value);
      }
    }

    return result;
  }

  /**
   * Adds the fields to the given object and returns that same object. gmtoff is in seconds, so
   * UTC+9 gives 32400 / 60 = 540.
   */
  public JSONObject addTimestamp(JSONObject data) throws JSONException {
    long utc;

    Time now = new Time();
    now.setToNow();
    String time =
        String.format("%04d-%02d-%02d %02d:%02d:%02d", now.year, now.month + 1, now.monthDay,
                      now.hour, now.minute, now.second);
    utc = now.gmtoff / 60;

    data.put("offsetUTC", utc);
    data.put("time", time);

    return data;
  }

  /**
   * Takes the in-house flag from isHomeApConnected, and if that throws CameraDisconnectedException
   * the flag stays true. The value sent is also stored on HdCameraManager under "inHouse".
   */
  public JSONObject buildRequestWithInHouse(int request, JSONObject data) throws JSONException {

    JSONObject result = new JSONObject();

    boolean isInhouse = true;

    result.put("request", request);
    try {
      isInhouse = HdcamConnectionManager.getInstance().isHomeApConnected();
    }
    catch (HdcamRequestManager.CameraDisconnectedException e) {
      e.printStackTrace();
    }
    result.put("inHouse", isInhouse);
    HdCameraManager.getInstance().putExtra("inHouse", isInhouse);

    if (data != null) {
      result.put("data", data);
    }

    return result;
  }

  /**
   * Same content as buildWifiSettings, but with the keys "encryption", "dnsserver1" and
   * "dnsserver2" in lowercase.
   */
  public JSONObject buildWifiSettingsAlt() throws JSONException {

    HdCameraManager hdcam = HdCameraManager.getInstance();
    JSONObject result = new JSONObject();
    result.put("SSID", hdcam.getSsid());
    result.put("encryption", hdcam.getEncryptionType());
    String password = hdcam.getPassword();

    if( null == password ){
      result.put("password", "");
    }
    else{
      result.put("password", password);
    }

    boolean isDhcp = hdcam.isDhcpEnabled();
    result.put("isBaseUnitDhcp", isDhcp);

    if (!isDhcp) {
      String value;
      value = hdcam.getIpAddress();
      if (value != null) {
        result.put("ipAddress", value);
      }

      value = hdcam.getGateway();
      if (value != null) {
        result.put("gateway", value);
      }

      value = hdcam.getSubnetMask();
      if (value != null) {
        result.put("subnetMask", value);
      }

      value = hdcam.getDnsServer1();
      if (value != null) {
        result.put("dnsserver1", value);
      }
      value = hdcam.getDnsServer2();
      if (value != null) {
        result.put("dnsserver2", value);
      }
    }

    return result;
  }

  public JSONObject buildTimeSetting() throws JSONException {
    JSONObject result = new JSONObject();

    // time
    long utc;

    Time now = new Time();
    now.setToNow();
    utc = now.gmtoff;
    String time =
        String.format("%04d-%02d-%02d %02d:%02d:%02d", now.year, now.month + 1, now.monthDay,
                      now.hour, now.minute, now.second);
    // gmtoff seconds become an int count of minutes, so UTC+9 gives 540.
    int tz = (int) (utc / 60);

    // put
    result.put("setType", 0);
    result.put("time", time);
    result.put("offsetUTC", tz);

    return result;
  }

  public JSONObject buildTimeOnly() throws JSONException {
    JSONObject result = new JSONObject();

    // Yields an object that holds only "offsetUTC" and "time".
    return this.addTimestamp(result);
  }

  public JSONObject buildStreamInfo() throws JSONException {

    JSONObject result = new JSONObject();
    HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();

    result.put("IPAddress", connectionManager.getLocalIpAddress());
    result.put("videoPort", connectionManager.getVideoPort());
    result.put("soundPort", connectionManager.getAudioPort());

    return result;
  }

  /**
   * Fixes Locale.US so that the digits in "time" are ASCII whatever the device locale.
   * "timeStampFormat" describes that layout.
   */
  public JSONObject buildTimeStamp() throws JSONException {
    JSONObject result = new JSONObject();
    result.put("dataInterfaceVer", 100);

    // time
    long utc;

    Time now = new Time();
    now.setToNow();
    String time =
        String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", now.year, now.month + 1,
                      now.monthDay, now.hour, now.minute, now.second);
    utc = now.gmtoff / 60;

    // put
    result.put("offsetUTC", utc);
    result.put("time", time);
    result.put("timeStampFormat", "YYYY-MM-DD HH:mm:ss");

    return result;
  }
}
