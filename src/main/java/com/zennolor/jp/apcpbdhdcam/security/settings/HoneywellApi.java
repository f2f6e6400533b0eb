/*
 * Wraps a thermostat cloud service's OAuth and REST calls and models the thermostat and fan
 * settings it returns. Each request and set method reads the cached access token, builds an
 * HttpRequest tagged with a numeric request code, and hands it to NetworkController. It returns
 * true once the request is queued, not once a reply arrives. isExpectedStatus maps those same
 * codes to the HTTP status that counts as success. One shared instance holds the tokens, account,
 * location and device JSON, the selected device and any pending setpoint edit, while
 * ThermostatState and FanState turn one device's JSON into mode lists, checks and outgoing
 * payloads.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.control.thermostat.ThermostatRegistMsgActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.oauth.ThermostatOAuthActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one process-wide session for the whole app. The fields are plain, and only getInstance is
 * synchronized.
 */
public class HoneywellApi {
    private static HoneywellApi instance;
    private String accessToken; //アクセストークン
    private String refreshToken; //リフレッシュトークン
    private String authCode; //認証コード
    private JSONObject tokenResponse; //認証結果
    private JSONObject accountInfo; //アカウント情報
    private JSONArray locations; //ロケーションリスト
    private JSONObject currentLocation; //選択されたロケーション
    private JSONArray devices; //デバイスリスト
    private int selectedDeviceId; //選択されたデバイス
    private JSONObject currentDevice; //デバイスデータ(キャッシュ用)
    private int selectedIndex; //選択されたデバイスのインデックス番号
    private JSONObject pendingThermoData;
    private String pendingMode;
    /**
     * Base64 of the client id and secret joined by a colon. It is fixed at construction and sent
     * as the Basic credential to both token requests.
     */
    private final String basicAuth;

    private HoneywellApi() throws UnsupportedEncodingException {

        //アプリ初期化用

        accessToken = "";
        refreshToken = "";
        tokenResponse = new JSONObject();
        accountInfo = new JSONObject();
        locations = new JSONArray();
        currentLocation = new JSONObject();
        // null means no device list is loaded. findDeviceById and getSelectedDeviceName check for
        // this, while locations starts as an empty array instead.
        devices = null;
        currentDevice = new JSONObject();
        selectedDeviceId = 0;
        // -1 marks that no device row is chosen yet. resetState does not touch this value.
        selectedIndex = -1;
        // pendingMode stays null here, and a null pendingMode is what tells sendPendingThermoData
        // that nothing is waiting.
        pendingThermoData = new JSONObject();

        String basicUserPass = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        // getBytes with a charset name throws a checked exception, which is why the constructor
        // declares it. NO_WRAP keeps the encoded text on one line so it fits a single header
        // value.
        basicAuth = Base64.encodeToString(basicUserPass.getBytes("UTF-8"), Base64.NO_WRAP);
        // Logs only a masked marker, never the encoded credential.
        CameraLogger.logTrace("Basic[****]");
    }

    /**
     * リフレッシュトークンをゲットする。
     * 空の場合は保存済みの値を読み込む。
     */
    private String getRefreshToken() {
        // While storage also holds an empty value, every call reloads it. An empty string
        // therefore means both "not yet loaded" and "logged out".
        if (refreshToken.equals("")) {
            refreshToken = loadRefreshToken();
        }
        return refreshToken;
    }

    /**
     * アクセストークンをゲットする。
     * 空の場合は保存済みの値を読み込む。
     */
    private String getAccessToken() {
        // Same lazy load as getRefreshToken. Each request method treats an empty result as "not
        // authorized" and sends nothing.
        if (accessToken.equals("")) {
            accessToken = loadAccessToken();
        }
        return accessToken;
    }

    private String loadRefreshToken() {
        return CameraSettings.getInstance().getRefreshTokenFromH();
    }

    private String loadAccessToken() {
        return CameraSettings.getInstance().getAccessTokenFromH();
    }


    /**
     * synchronized so that two first callers cannot build two instances. If the constructor
     * throws, instance stays null, null is returned, and the next call tries again.
     */
    public static synchronized HoneywellApi getInstance() {
        if (null == instance) {
            try {
                instance = new HoneywellApi();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * Decides whether a finished request got its success status, looked up by the code the request
     * was built with. For example, code 11 (heat setpoint PUT) passes only on 201, code 3 (account
     * info) only on 200.
     */
    public static boolean isExpectedStatus(HttpRequest request) {
        int normal = HttpURLConnection.HTTP_OK;
        boolean ret = false;

        int statusCode = request.getStatusCode();
        int methodCode = request.getRequestCode();
        // Codes without a case, such as 14 from requestLocationInfo and 12 from setFanMode, fall
        // to the default branch and need 200.
        switch (methodCode) {
            case 1: //認証コードtoトークン
            case 2: //トークン更新
            case 3: //アカウント取得
            case 4: //アクセスコントロールリスト取得
            case 6: //ロケーション取得
            case 7: //デバイスリスト取得
            case 8: //デバイス情報取得
                ret = (statusCode == HttpURLConnection.HTTP_OK);
                break;
            case 5:
                ret = (statusCode == HttpURLConnection.HTTP_NO_CONTENT);
                break;
            case 9: //運転モード変更
            case 10: //冷房設定温度変更
            case 11: //暖房設定温度変更
            case 12: //エアコン風量モード変更
            case 13:
                ret = (statusCode == HttpURLConnection.HTTP_CREATED);
                break;
            default:
                ret = (statusCode == normal);
                break;
        }

        return ret;
    }

    private void saveRefreshToken(String token) {
        CameraSettings.getInstance().saveRefreshToken(token);
    }

    private void saveAccessToken(String token) {
        CameraSettings.getInstance().saveAccessToken(token);
    }

    /**
     * ロケーションリストを要求
     *
     * @return リクエスト成功=true
     */
    public boolean requestLocations() {
        // Queues a GET, request code 6, of all locations of the current user with full data. It
        // needs both an access token and the userID from account info.
        CameraLogger.logTrace("[Collabo] apiGetLocations");
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        int id = getUserId();
        // getUserId gives -1 until account info has been stored. In that case an account-info
        // request is queued instead, and false tells the caller that the location request itself
        // was not sent.
        if (id == -1) {
            CameraLogger.logWarn("[Collabo] invalid userId");
            requestAccountInfo();
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(6, "Honeywell", HttpRequest.HttpMethod.GET);

        StringBuffer url = new StringBuffer();
        // For user 1234 the query part becomes "?userId=1234&allData=true" after the locations
        // path.
        url.append("https://tccna.honeywell.com/WebAPI/api/locations").append("?").append("userId").append("=").append(id).append("&").append("allData").append("=").append("true");
        // The full URL, query included, goes through setBody here. The account-info and
        // token-from-code requests pass their URL to the constructor instead.
        request.setBody(url.toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * ロケーション情報を要求
     *
     * @return リクエスト成功=true
     */
    public boolean requestLocationInfo() {
        // Queues a GET, code 14, for the single bound location rather than for the user's whole
        // list.
        CameraLogger.logTrace("[Collabo] apiGetLocationInfo");
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }
        CameraSettings CamSet = CameraSettings.getInstance();
        // The bind state is read as the bound location's id. 0 means nothing is bound, so no
        // request is sent.
        int locationId = CamSet.getBindState();
        if (locationId == 0) {
            CameraLogger.logWarn("[Collabo] locationId=0");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(14, "Honeywell", HttpRequest.HttpMethod.GET);

        StringBuffer url = new StringBuffer();
        url.append("https://tccna.honeywell.com/WebAPI/api/locations").append("?").append("locationId").append("=").append(locationId).append("&").append("allData").append("=").append("true");
        request.setBody(url.toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * Stores the payload and mode without sending anything. The caller's JSONObject is kept by
     * reference, so later edits to it change what gets sent.
     */
    public void setPendingThermoData(JSONObject thermoData, String mode) {
        CameraLogger.logTrace("[Collabo] setSendThermoData");
        pendingMode = mode;
        pendingThermoData = thermoData;
    }

    public void clearPendingThermoData() {
        CameraLogger.logTrace("[Collabo] setSendThermoData");
        pendingMode = null;
        pendingThermoData = new JSONObject();
    }

    public void sendPendingThermoData() {
        CameraLogger.logTrace("[Collabo] sendThermoData");

        // A null mode means nothing is pending. No request goes out, but the setting timer is
        // still stopped below.
        if( pendingMode != null ) {
            // These comparisons are exact-case against the ThermostatState constants. Heat and
            // EmergencyHeat share the heat-setpoint endpoint, and Auto sends the whole
            // changeableValues object. Off or any other mode sends nothing but is still cleared.
            if( pendingMode.equals(ThermostatState.MODE_HEAT) || pendingMode.equals(ThermostatState.MODE_EMERGENCY_HEAT) ) {
                setHeatSetpoint(getSelectedDeviceId(), pendingThermoData);
            } else if( pendingMode.equals(ThermostatState.MODE_COOL) ) {
                setCoolSetpoint(getSelectedDeviceId(), pendingThermoData);
            } else if( pendingMode.equals(ThermostatState.MODE_AUTO) ) {
                setThermostatValues(getSelectedDeviceId(), pendingThermoData);
            }

            clearPendingThermoData();
        }

        // Runs on every call, whether or not anything was sent.
        ModelInterface.getInstance().stopTimer(TIMER_TYPE.THERMOSTAT_SETTING_TIMER);
    }


    /**
     * 登録完了メッセージ画面を開くIntentを生成する
     * @param context
     */
    public Intent getRegistMsgIntent(Context context) {
        // Builds an explicit intent for ThermostatRegistMsgActivity from the application context.
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of it in the
        // task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setComponent(new ComponentName(context.getApplicationContext(), ThermostatRegistMsgActivity.class));

        return intent;
    }

    /**
     * Collects each entry's deviceID in array order. Non-object entries are skipped, and an object
     * without deviceID adds 0, the optInt default. For example, [{deviceID:5},"x",{}] gives [5,0].
     */
    public JSONArray extractDeviceIds(JSONArray deviceArray) {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < deviceArray.length(); ++i) {
            JSONObject deviceInfo = deviceArray.optJSONObject(i);
            if (null == deviceInfo) {
                continue;
            }
            int deviceId = deviceInfo.optInt("deviceID");
            arr.put(deviceId);
        }
        return arr;
    }

    public JSONArray extractDeviceIds(JSONObject locationInfo) {
        // Same extraction as the array overload, but reads the devices array out of one location's
        // JSON first.
        JSONArray deviceArray = locationInfo.optJSONArray("devices");
        JSONArray arr = new JSONArray();
        for (int i = 0; i < deviceArray.length(); ++i) {
            JSONObject deviceInfo = deviceArray.optJSONObject(i);
            if (null == deviceInfo) {
                continue;
            }
            int deviceId = deviceInfo.optInt("deviceID");
            arr.put(deviceId);
        }
        return arr;
    }

    /**
     * Does a linear search of the loaded device list. A match also becomes currentDevice, which
     * getThermostatData and getFanData then read. With no list or no match it returns null and
     * leaves currentDevice unchanged.
     */
    public JSONObject findDeviceById(int deviceId) {
        JSONObject ret = null;
        JSONArray devices = getDevices();
        if (null == devices) {
            return ret;
        }
        for (int i = 0; i < devices.length(); ++i) {
            JSONObject device = devices.optJSONObject(i);
            if (null == device) {
                continue;
            }
            int id = device.optInt("deviceID");
            if (id == deviceId) {
                ret = device;
                currentDevice = ret;
                break;
            }
        }
        return ret;
    }

    public boolean setThermostatMode(int deviceId, String mode) {
        // Queues a PUT, code 9, of the thermostat mode alone.
        CameraLogger.logTrace("[Collabo] apiSetThermostatMode deviceId=" + deviceId + " mode=" + mode);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // AutoはAutoCoolとして送信する
        if (mode.equalsIgnoreCase(ThermostatState.MODE_AUTO)) {
            mode = "AutoCool";
        }

        // 値を引用符で囲む
        if (!mode.startsWith("\"")) {
            mode = "\"" + mode;
        }
        if (!mode.endsWith("\"")) {
            mode += "\"";
        }

        // send request
        HttpRequest request = new HttpRequest(9, "Honeywell", HttpRequest.HttpMethod.PUT);

        StringBuffer url = new StringBuffer();
        url.append(String.format("https://tccna.honeywell.com/WebAPI/api/devices/%d/thermostat/changeableValues/mode", deviceId));
        request.setBody(url.toString());

        byte[] data;
        try {
            data = mode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        // Content-Length is taken from the UTF-8 byte count, not the character count, so it stays
        // right for non-ASCII text.
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    public boolean setCoolSetpoint(int deviceId, JSONObject coolSetpoint) {
        // Queues a PUT, code 10, whose body is the given JSON's text. For example,
        // createSetpointJson output sends value, status and nextTime together.
        CameraLogger.logTrace("[Collabo] apiSetThermostatCoolSetpoint deviceId=" + deviceId + " setpoint=" + coolSetpoint);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(10, "Honeywell", HttpRequest.HttpMethod.PUT);

        StringBuffer url = new StringBuffer();
        url.append(String.format("https://tccna.honeywell.com/WebAPI/api/devices/%d/thermostat/changeableValues/coolSetpoint", deviceId));
        request.setBody(url.toString());

        byte[] data;
        try {
            data = coolSetpoint.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    public boolean setHeatSetpoint(int deviceId, JSONObject heatSetpoint) {
        // Queues a PUT, code 11, for the heat setpoint. It is built the same way as
        // setCoolSetpoint but uses a different path and request code.
        CameraLogger.logTrace("[Collabo] apiSetThermostatHeatSetpoint deviceId=" + deviceId + " setpoint=" + heatSetpoint);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(11, "Honeywell", HttpRequest.HttpMethod.PUT);

        StringBuffer url = new StringBuffer();
        url.append(String.format("https://tccna.honeywell.com/WebAPI/api/devices/%d/thermostat/changeableValues/heatSetpoint", deviceId));
        request.setBody(url.toString());

        byte[] data;
        try {
            data = heatSetpoint.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    public boolean setThermostatValues(int deviceId, JSONObject changeableValues) {
        // Queues a PUT, code 13, of the whole changeableValues object, such as the output of
        // createChangeableJson. It is used when Auto needs both setpoints to change together.
        CameraLogger.logTrace("[Collabo] apiSetThermostatHeatSetpoint deviceId=" + deviceId + " changeableValues=" + changeableValues);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(13, "Honeywell", HttpRequest.HttpMethod.PUT);

        StringBuffer url = new StringBuffer();
        url.append(String.format("https://tccna.honeywell.com/WebAPI/api/devices/%d/thermostat/changeableValues", deviceId));
        request.setBody(url.toString());

        byte[] data;
        try {
            data = changeableValues.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * 認証コードをキャッシュする
     *
     * @return 認証コードのcacheに成功=true
     */
    public boolean parseAuthorizationCode(String url) {
        // Only URLs that start with the registered redirect address count. For those it returns
        // true even when no code is present, so callers must check hasAuthorizationCode as well.
        if (url.startsWith("https://oauth-redirect.example/hauth-production-redirect")) {
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            CameraLogger.logTrace("[Collabo] checkAuthorizationCode code=" + (code == null ? "null" : "****"));
            // A redirect carrying ?code=abc stores "abc". One carrying only an error parameter, or
            // an empty code, stores null, which hasAuthorizationCode reports as false.
            authCode = (code == null || code.isEmpty()) ? null : code; //非空はここでチェック
            return true;
        }

        return false;
    }

    public Intent getOAuthIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Explicit intent for the OAuth activity, built the same way as getRegistMsgIntent.
        intent.setComponent(new ComponentName(context.getApplicationContext(), ThermostatOAuthActivity.class));
        return intent;
    }

    /**
     * Never returns null. If no device is cached or it has no thermostat object, the caller gets
     * an empty JSONObject, which ThermostatState then turns into its defaults.
     */
    public JSONObject getThermostatData() {
        JSONObject ret = null;

        JSONObject device = getCurrentDevice();
        if (device != null) {
            ret = device.optJSONObject("thermostat");
        }

        if (ret == null) {
            ret = new JSONObject();
        }

        return ret;
    }

    /**
     * Same fallback as getThermostatData, for the device's fan object.
     */
    public JSONObject getFanData() {
        JSONObject ret = null;

        JSONObject device = getCurrentDevice();
        if (device != null) {
            ret = device.optJSONObject("fan");
        }

        if (ret == null) {
            ret = new JSONObject();
        }

        return ret;
    }


    /**
     * A working copy of one thermostat's JSON. It provides normalized modes, validation, and the
     * editable heat and cool setpoints the UI steps. Those two doubles start at 0 and are filled
     * only by syncSetpoints or their setters.
     */
    public static class ThermostatState {
        public static final String MODE_AUTO = "Auto";
        public static final String MODE_HEAT = "Heat";
        public static final String MODE_COOL = "Cool";
        public static final String MODE_OFF = "Off";
        public static final String MODE_EMERGENCY_HEAT = "EmergencyHeat";

        public static final String UNIT_CELSIUS = "Celsius";

        /**
         * Maps each mode constant to its string resource. Lookups are exact-case, so they match
         * the constants' spelling.
         */
        private final HashMap<String, Integer> modeLabels;

        private JSONObject thermostatJson;
        private JSONObject changeableValues;
        private String[] allowedModes;
        private double heatSetpoint;
        private double coolSetpoint;

        private ThermostatState() {
            thermostatJson = new JSONObject();
            changeableValues = new JSONObject();
            // With no thermostat JSON, Off is the only selectable mode.
            allowedModes = new String[]{MODE_OFF};

            modeLabels = new HashMap<>();
            modeLabels.put(MODE_AUTO, R.string.thermostat_auto);
            modeLabels.put(MODE_HEAT, R.string.thermostat_heat);
            modeLabels.put(MODE_COOL, R.string.thermostat_cool);
            modeLabels.put(MODE_OFF, R.string.thermostat_off);
            modeLabels.put(MODE_EMERGENCY_HEAT, R.string.thermostat_em_heat);
        }

        public ThermostatState(JSONObject thermostatJson) {
            this();

            if (null != thermostatJson) {
                try {
                    // Parsing the JSON's text builds a separate object, so edits here do not reach
                    // the cached device JSON.
                    this.thermostatJson = new JSONObject(thermostatJson.toString());
                    parseAllowedModes(this.thermostatJson);
                    // optJSONObject gives null when the key is missing. isValid rereads this field
                    // and reports that case.
                    changeableValues = this.thermostatJson.optJSONObject("changeableValues");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void parseAllowedModes(JSONObject thermostatJson) {
            JSONArray modes = thermostatJson.optJSONArray("allowedModes");
            if (null == modes) {
                return;
            }

            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < modes.length(); ++i) {
                String mode = modes.optString(i);
                if (null == mode) {
                    continue;
                }
                // 「AutoHeat」と「AutoCool」は表示上「Auto」にまとめる
                if (mode.equalsIgnoreCase("AutoCool") || mode.equalsIgnoreCase("AutoHeat")) {
                    if (list.contains(MODE_AUTO)) {
                        continue;
                    }
                    mode = MODE_AUTO;
                }
                // The match ignores case, but the entry is stored with the server's spelling, and
                // unknown modes such as Fan are dropped.
                if (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_HEAT) || mode.equalsIgnoreCase(MODE_COOL) || mode.equalsIgnoreCase(MODE_EMERGENCY_HEAT) || mode.equalsIgnoreCase(MODE_OFF)) {
                    list.add(mode);
                }
            }

            String[] tmp = new String[list.size()];
            for (int i = 0; i < tmp.length; ++i) {
                tmp[i] = list.get(i);
            }
            allowedModes = tmp;
        }

        /**
         * Builds {"value": v}. org.json rejects NaN and infinite doubles, and in that case the
         * object comes back without a value key.
         */
        public JSONObject createValueJson(double value) {
            JSONObject json = new JSONObject();
            try {
                json.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public JSONObject createSetpointJson(double value, String status, String nextTime) {
            JSONObject json = new JSONObject();
            try {
                json.put("value", value);
                json.put("status", status);
                json.put("nextTime", nextTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Combines both setpoint objects with the current mode into one changeableValues payload
         * for setThermostatValues. Auto is sent as AutoCool, matching setThermostatMode.
         */
        public JSONObject createChangeableJson(JSONObject heatSetpoint, JSONObject coolSetpoint, String status, String nextTime) {
            JSONObject json = new JSONObject();
            try {
                String mode = getMode();
                // AutoはAutoCoolとして送信する
                json.put("mode", mode.equalsIgnoreCase(MODE_AUTO) ? "AutoCool" : mode);
                json.put("heatSetpoint", heatSetpoint);
                json.put("coolSetpoint", coolSetpoint);
                json.put("status", status);
                json.put("nextTime", nextTime);
                // Copies the current vacationHoldDays as a string, which is empty when the device
                // reported none.
                json.put("vacationHoldDays", getVacationHoldDays());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Moves one editable setpoint by one step, clamped to the device's range. In Auto mode it
         * then pushes the other setpoint one step further when the gap falls under the deadband.
         * Call syncSetpoints first, or stepping starts from 0.
         */
        public void adjustSetpoint(boolean isHeat, boolean plus) {
            double autoMode_diff = getDeadband();
            if (isHeat) {
                // In Celsius, heat 29.5 with a max of 30 goes to 30 on plus and stays at 30 on the
                // next plus. Minus is floored at minHeatSetpoint the same way.
                heatSetpoint = plus ? Math.min(heatSetpoint + getStepSize(), getMaxHeatSetpoint()) : Math.max(heatSetpoint - getStepSize(), getMinHeatSetpoint());
            } else {
                coolSetpoint = plus ? Math.min(coolSetpoint + getStepSize(), getMaxCoolSetpoint()) : Math.max(coolSetpoint - getStepSize(), getMinCoolSetpoint());
            }

            // 運転モードが自動モードの場合、暖房温度と冷房温度の差をデッドバンドの値以上にする。
            if (getMode().equalsIgnoreCase(MODE_AUTO)) {
                if (isHeat) {
                    if (plus) {
                        // Example in Celsius with deadband 1.0: heat 21.5 and cool 22.5, heat plus
                        // gives 22.0. The gap is 0.5, below 1.0, so cool moves to 23.0. The cool
                        // value is not clamped to its max here.
                        if (heatSetpoint < coolSetpoint && (coolSetpoint - heatSetpoint) < autoMode_diff) {
                            coolSetpoint += getStepSize();
                            // 差がデッドバンドと同じならそのまま
                        } else if (heatSetpoint > coolSetpoint && autoMode_diff == 0.0) {
                            // デッドバンドがゼロなら暖房温度と冷房温度を同じにする
                            coolSetpoint = heatSetpoint;
                        } // あとはデッドバンド以上なら問題なし
                    } else {
                        // 特に制限なし
                    }
                } else {
                    if (plus) {
                        // 特に制限なし
                    } else {
                        // Mirror of the heat case. With deadband 1.0, heat 21.0 and cool 22.5,
                        // cool minus gives 22.0. The gap is 1.0, not below 1.0, so heat stays
                        // 21.0.
                        if (heatSetpoint < coolSetpoint && (coolSetpoint - heatSetpoint) < autoMode_diff) {
                            heatSetpoint -= getStepSize();
                            // 差がデッドバンドと同じならそのまま
                        } else if (heatSetpoint > coolSetpoint && autoMode_diff == 0.0) {
                            // デッドバンドがゼロなら暖房温度と冷房温度を同じにする
                            heatSetpoint = coolSetpoint;
                        } // あとはデッドバンド以上なら問題なし
                    }
                }
            }
        }

        /**
         * Checks that the JSON holds everything the edit screen reads, in a fixed order. It logs
         * the first missing item and returns false.
         */
        public boolean isValid() {
            String message;
            if (thermostatJson.optJSONArray("allowedModes") == null) {
                message = "[Collabo] ThermostatUtil get allow mode failed";
            } else if (thermostatJson.optString("units").isEmpty()) {
                message = "[Collabo] ThermostatUtil get units failed";
            } else if (getDeadband() == -1) {
                message = "[Collabo] ThermostatUtil get deadband failed";
            } else {
                // Rereads changeableValues from the stored JSON rather than trusting the field set
                // by the constructor.
                changeableValues = thermostatJson.optJSONObject("changeableValues");
                if (changeableValues == null) {
                    message = "[Collabo] ThermostatUtil get changeableValues failed";
                } else {
                    String mode = getMode();
                    if (mode.isEmpty()) {
                        message = "[Collabo] ThermostatUtil get changeableValues mode failed";
                    } else do {
                        if (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_HEAT) || mode.equalsIgnoreCase(MODE_EMERGENCY_HEAT)) {
                            // optDouble defaults to 0, so 0 stands for "missing", and a real
                            // setpoint or limit of exactly 0 also fails here.
                            if (getHeatSetpointValue() == 0) {
                                message = "[Collabo] ThermostatUtil get changeableValues heat point failed";
                                break;
                            }
                            if (getMinHeatSetpoint() == 0) {
                                message = "[Collabo] ThermostatUtil get min heat failed";
                                break;
                            }
                            if (getMaxHeatSetpoint() == 0) {
                                message = "[Collabo] ThermostatUtil get max heat failed";
                                break;
                            }
                        }
                        if (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_COOL)) {
                            if (getCoolSetpointValue() == 0) {
                                message = "[Collabo] ThermostatUtil get changeableValues cool point failed";
                                break;
                            }
                            if (getMinCoolSetpoint() == 0) {
                                message = "[Collabo] ThermostatUtil get min cool failed";
                                break;
                            }
                            if (getMaxCoolSetpoint() == 0) {
                                message = "[Collabo] ThermostatUtil get max cool failed";
                                break;
                            }
                        }
                        // Off needs no schedule status or next time, so it passes once the
                        // setpoint checks are done.
                        if (mode.equalsIgnoreCase(MODE_OFF)) {
                            return true;
                        }
                        if (getStatus().isEmpty()) {
                            message = "[Collabo] ThermostatUtil get changeableValues status failed";
                            break;
                        }
                        if (getNextTime().isEmpty()) {
                            message = "[Collabo] ThermostatUtil get changeableValues nexttime failed";
                            break;
                        }
                        return true;
                    } while (false);
                }
            }

            CameraLogger.logWarn(message);
            return false;
        }

        public double getHeatSetpoint() {
            return heatSetpoint;
        }

        public void setHeatSetpoint(double heatSetpoint) {
            this.heatSetpoint = heatSetpoint;
        }

        public double getCoolSetpoint() {
            return coolSetpoint;
        }

        public void setCoolSetpoint(double coolSetpoint) {
            this.coolSetpoint = coolSetpoint;
        }

        /**
         * Builds labels in allowedModes order. A mode with no resource does not advance i, so the
         * labels are packed at the front of an array that keeps allowedModes.length slots.
         */
        public String[] getModeLabels(Context context) {
            String[] tmp = new String[allowedModes.length];
            int i = 0;
            for (String mode : allowedModes) {
                Integer resId = modeLabels.get(mode);
                if (null == resId) {
                    continue;
                }
                tmp[i] = context.getString(resId);
                ++i;
            }
            return tmp;
        }

        public boolean isIndoorTemperatureMeasured() {
            // A missing status defaults to NotAvailable, so it reads as not measured.
            return thermostatJson.optString("indoorTemperatureStatus", "NotAvailable").equalsIgnoreCase("Measured");
        }

        public boolean isIndoorHumidityMeasured() {
            return thermostatJson.optString("indoorHumidityStatus", "NotAvailable").equalsIgnoreCase("Measured");
        }

        public boolean isCelsius() {
            // A missing units field counts as Celsius, which also sets the step size to 0.5.
            return thermostatJson.optString("units", UNIT_CELSIUS).equalsIgnoreCase(UNIT_CELSIUS);
        }

        /**
         * 0.5 degrees in Celsius, 1.0 otherwise. adjustSetpoint moves by this amount and uses it
         * again for the deadband push.
         */
        public double getStepSize() {
            if (isCelsius()) {
                return 0.5;
            } else {
                return 1.0;
            }
        }

        public double getIndoorTemperature() {
            return thermostatJson.optDouble("indoorTemperature", 0);
        }

        public double getIndoorHumidity() {
            return thermostatJson.optDouble("indoorHumidity", 0);
        }

        public double getDeadband() {
            // -1 marks a missing deadband, which isValid rejects.
            return thermostatJson.optDouble("deadband", -1);
        }

        public double getMinHeatSetpoint() {
            return thermostatJson.optDouble("minHeatSetpoint", 0);
        }

        public double getMaxHeatSetpoint() {
            return thermostatJson.optDouble("maxHeatSetpoint", 0);
        }

        public double getMinCoolSetpoint() {
            return thermostatJson.optDouble("minCoolSetpoint", 0);
        }

        public double getMaxCoolSetpoint() {
            return thermostatJson.optDouble("maxCoolSetpoint", 0);
        }

        // スケジュール時の暖房設定温度
        public double getScheduleHeatSetpoint() {
            return thermostatJson.optDouble("scheduleHeatSp", 0);
        }

        // スケジュール時の冷房設定温度
        public double getScheduleCoolSetpoint() {
            return thermostatJson.optDouble("scheduleCoolSp", 0);
        }

        // スケジュール運転が可能か
        public boolean isScheduleCapable() {
            // Defaults to true when absent. FanState receives this value to decide whether
            // FollowSchedule is offered.
            return thermostatJson.optBoolean("scheduleCapable", true);
        }

        // 変更可能なモードだけ返す
        public String[] getAllowedModes() {
            // Returns a copy, so callers cannot change the parsed list.
            return Arrays.copyOf(allowedModes, allowedModes.length);
        }

        /**
         * Normalizes the raw mode: AutoCool and AutoHeat become Auto, the other four known modes
         * keep the server's spelling, and anything else, missing included, becomes "". isValid
         * treats that empty result as a failure.
         */
        public String getMode() {
            String mode = changeableValues.optString("mode");
            if (!mode.equalsIgnoreCase("AutoCool") && !mode.equalsIgnoreCase("AutoHeat") && !mode.equalsIgnoreCase(MODE_HEAT)
                    && !mode.equalsIgnoreCase(MODE_COOL) && !mode.equalsIgnoreCase(MODE_EMERGENCY_HEAT) && !mode.equalsIgnoreCase(MODE_OFF)) {
                mode = "";
            } else if (mode.equalsIgnoreCase("AutoCool") || mode.equalsIgnoreCase("AutoHeat")) {
                mode = MODE_AUTO;
            }
            return mode;
        }

        /**
         * Finds the position of the current mode in the allowed list. With allowed [Heat, Auto,
         * Off] and raw mode AutoHeat, the result is 1. A mode not in the list gives 0, the same as
         * the first entry.
         */
        public int getModeIndex() {
            String mode = getMode();
            String[] modes = getAllowedModes();
            for (int i = 0; i < modes.length; ++i) {
                if (mode.equalsIgnoreCase(modes[i])) {
                    return i;
                }
            }
            return 0;
        }

        public double getHeatSetpointValue() {
            // Reads the device's own value, not the editable field that adjustSetpoint changes. It
            // returns 0 when either level is missing.
            JSONObject heatSetpoint = changeableValues.optJSONObject("heatSetpoint");
            return (heatSetpoint != null) ? heatSetpoint.optDouble("value", 0) : 0;
        }

        public double getCoolSetpointValue() {
            JSONObject coolSetpoint = changeableValues.optJSONObject("coolSetpoint");
            return (coolSetpoint != null) ? coolSetpoint.optDouble("value", 0) : 0;
        }

        /**
         * For Auto, Heat and EmergencyHeat it takes the heat setpoint's status. It uses the cool
         * setpoint's when that is absent in Auto, or always in Cool, and falls back to the
         * top-level status when the chosen one is empty. For example, in Cool with coolSetpoint
         * {status:""} and top-level status Hold, the result is Hold.
         */
        public String getStatus() {
            String mode = getMode();
            String ret = "";

            JSONObject heatSetpoint = null;
            if (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_HEAT) || mode.equalsIgnoreCase(MODE_EMERGENCY_HEAT)) {
                heatSetpoint = changeableValues.optJSONObject("heatSetpoint");
            }
            if (heatSetpoint == null && (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_COOL))) {
                heatSetpoint = changeableValues.optJSONObject("coolSetpoint");
            }

            if (heatSetpoint != null) {
                ret = heatSetpoint.optString("status", "");
            }

            return ret.isEmpty() ? changeableValues.optString("status", "") : ret;
        }

        /**
         * Same lookup order as getStatus, applied to nextTime.
         */
        public String getNextTime() {
            String mode = getMode();
            String ret = "";

            JSONObject heatSetpoint = null;
            if (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_HEAT) || mode.equalsIgnoreCase(MODE_EMERGENCY_HEAT)) {
                heatSetpoint = changeableValues.optJSONObject("heatSetpoint");
            }
            if (heatSetpoint == null && (mode.equalsIgnoreCase(MODE_AUTO) || mode.equalsIgnoreCase(MODE_COOL))) {
                heatSetpoint = changeableValues.optJSONObject("coolSetpoint");
            }

            if (heatSetpoint != null) {
                ret = heatSetpoint.optString("nextTime", "");
            }

            return ret.isEmpty() ? changeableValues.optString("nextTime", "") : ret;
        }

        public String getVacationHoldDays() {
            return changeableValues.optString("vacationHoldDays");
        }

        /**
         * 変更用の設定温度を現在の設定値に合わせる。
         */
        public void syncSetpoints() {
            // Copies the device's current setpoints into the editable fields. adjustSetpoint and
            // the payload builders work from these fields afterwards.
            setHeatSetpoint(getHeatSetpointValue());
            setCoolSetpoint(getCoolSetpointValue());
        }
    }


    /**
     * Fan counterpart of ThermostatState. Its mode is used raw, without the Auto folding, and
     * FollowSchedule depends on the thermostat's schedule capability.
     */
    public static class FanState {
        private String[] allowedModes;
        private JSONObject fanJson;
        private JSONObject changeableValues;
        private final HashMap<String, Integer> modeLabels;

        private FanState() {
            fanJson = new JSONObject();
            changeableValues = new JSONObject();
            // With no fan JSON, Auto is the only selectable mode.
            allowedModes = new String[]{"Auto"};

            modeLabels = new HashMap<>();
            modeLabels.put("Auto", R.string.thermostat_auto);
            modeLabels.put("On", R.string.thermostat_on);
            modeLabels.put("Circulate", R.string.thermostat_circulate);
            modeLabels.put("FollowSchedule", R.string.thermostat_follow_schedule);
        }

        public FanState(JSONObject fanJson, boolean isScheduleCapable) {
            this();
            if (null != fanJson) {
                try {
                    // Same text round-trip copy as ThermostatState, so edits here stay separate
                    // from the device cache.
                    this.fanJson = new JSONObject(fanJson.toString());
                    parseAllowedModes(this.fanJson, isScheduleCapable);
                    changeableValues = this.fanJson.optJSONObject("changeableValues");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void parseAllowedModes(JSONObject fanJson, boolean isScheduleCapable) {
            JSONArray modes = fanJson.optJSONArray("allowedModes");
            if (null == modes) {
                return;
            }

            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < modes.length(); ++i) {
                String mode = modes.optString(i);
                if (null == mode) {
                    continue;
                }
                if (mode.equalsIgnoreCase("Auto")
                        || mode.equalsIgnoreCase("On")
                        || mode.equalsIgnoreCase("Circulate")
                        || mode.equalsIgnoreCase("FollowSchedule")) {
                    // FollowSchedule is dropped when the thermostat reported scheduleCapable
                    // false. The other three known modes are kept with the server's spelling.
                    if (mode.equalsIgnoreCase("FollowSchedule") && !isScheduleCapable) {
                        continue;
                    }
                    list.add(mode);
                }
            }

            String[] tmp = new String[list.size()];
            for (int i = 0; i < tmp.length; ++i) {
                tmp[i] = list.get(i);
            }
            allowedModes = tmp;
        }

        public boolean isValid() {
            String message;
            if (fanJson.optJSONArray("allowedModes") == null) {
                message = "[Collabo] FanUtil get allow mode failed";
            } else {
                // Unlike ThermostatState, this check uses the field set at construction and does
                // not reread it from the JSON.
                if (changeableValues == null) {
                    message = "[Collabo] FanUtil get changeableValues failed";
                } else {
                    String mode = getMode();
                    if (mode.isEmpty()) {
                        message = "[Collabo] FanUtil get changeableValues mode failed";
                    } else {
                        return true;
                    }
                }
            }

            CameraLogger.logWarn(message);
            return false;
        }

        /**
         * Packs labels at the front, like ThermostatState.getModeLabels.
         */
        public String[] getModeLabels(Context context) {
            String[] tmp = new String[allowedModes.length];
            int i = 0;
            for (String mode : allowedModes) {
                Integer resId = modeLabels.get(mode);
                if (null == resId) {
                    continue;
                }
                tmp[i] = context.getString(resId);
                ++i;
            }
            return tmp;
        }

        public String[] getAllowedModes() {
            return Arrays.copyOf(allowedModes, allowedModes.length);
        }

        public String getMode() {
            // Returns the server's string as is, or an empty string when the key is missing.
            return changeableValues.optString("mode");
        }

        public int getModeIndex() {
            String mode = getMode();
            String[] modes = getAllowedModes();
            for (int i = 0; i < modes.length; ++i) {
                if (mode.equalsIgnoreCase(modes[i])) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Returns 0 when the current mode has no label, which callers can test before using it as
         * a resource id.
         */
        public int getModeLabelResId() {
            Integer resId = modeLabels.get(getMode());
            return null == resId ? 0 : resId;
        }
    }


    public boolean setFanMode(int deviceId, String mode) {
        // Queues a PUT, code 12, of the fan mode. Unlike setThermostatMode, the body is an object:
        // On becomes {"mode":"On"}.
        CameraLogger.logTrace("[Collabo] apiSetFanMode deviceId=" + deviceId + " mode=" + mode);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(12, "Honeywell", HttpRequest.HttpMethod.PUT);

        StringBuffer url = new StringBuffer();
        url.append(String.format("https://tccna.honeywell.com/WebAPI/api/devices/%d/fan/changeableValues", deviceId));
        request.setBody(url.toString());

        byte[] data;
        try {
            JSONObject body = new JSONObject();
            body.put("mode", mode);
            data = body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * 指定ロケーションのデバイスリストを取得する
     *
     * @return リクエスト成功=true
     */
    public boolean requestDeviceList(int locationIndex) {
        // Queues a GET, code 7, of all devices at one location with full data. The argument is
        // written into the locationId query parameter.
        CameraLogger.logTrace("[Collabo] apiGetDeviceList locationId=" + locationIndex);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(7, "Honeywell", HttpRequest.HttpMethod.GET);

        StringBuffer url = new StringBuffer();
        url.append("https://tccna.honeywell.com/WebAPI/api/devices").append("?").append("locationId").append("=").append(locationIndex).append("&").append("allData").append("=").append("true");
        request.setBody(url.toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * 個別のデバイス情報を取得する
     *
     * @return リクエスト成功=true
     */
    public boolean requestDeviceInfo(int deviceId) {
        // Queues a GET, code 8, for one device with full data. The device id is placed in the
        // path, and the query carries allData only.
        CameraLogger.logTrace("[Collabo] apiGetDeviceInfo deviceId=" + deviceId);
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(8, "Honeywell", HttpRequest.HttpMethod.GET);

        StringBuffer url = new StringBuffer();
        url.append(String.format("https://tccna.honeywell.com/WebAPI/api/devices/%d", deviceId)).append("?").append("allData").append("=").append("true");
        request.setBody(url.toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    public int getSelectedDeviceId() {
        return selectedDeviceId;
    }

    public void setSelectedDeviceId(int id) {
        selectedDeviceId = id;
    }

    /**
     * Looks the selected id up in the loaded list. It returns "" when there is no list or no
     * match, and also when the match has no name.
     */
    public String getSelectedDeviceName() {
        String ret = "";
        JSONArray devices = getDevices();
        if (devices != null) {
            for (int i = 0; i < devices.length(); ++i) {
                JSONObject obj = devices.optJSONObject(i);
                if (null == obj) {
                    continue;
                }
                if (obj.optInt("deviceID") == getSelectedDeviceId()) {
                    ret = obj.optString("name");
                    break;
                }
            }
        }

        return ret;
    }

    public JSONArray getLocations() {
        return locations;
    }

    public JSONObject getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Shows a name only for the location the bind state points at. Any other current location,
     * including the empty default with locationID 0, gives "".
     */
    public String getCurrentLocationName() {
        JSONObject curLocation = getCurrentLocation();
        if (curLocation == null) {
            return "";
        }

        CameraSettings cameraSettings = CameraSettings.getInstance();
        int locationID = curLocation.optInt("locationID");
        if (locationID != cameraSettings.getBindState()) {
            return "";
        }

        return curLocation.optString("name");
    }

    /**
     * The argument is compared with each locationID, not used as a position. A match becomes the
     * current location and supplies the device list. Without a match, both stay as they were.
     */
    public void selectLocation(int index) {
        JSONArray locations = getLocations();
        if (locations != null) {
            for (int i = 0; i < locations.length(); ++i) {
                JSONObject location = locations.optJSONObject(i);
                if (location == null) {
                    continue;
                }
                int locationID = location.optInt("locationID");
                if (locationID == index) {
                    currentLocation = location;
                    // Replaces any earlier list. The result is null when the location has no
                    // devices array.
                    devices = currentLocation.optJSONArray("devices");
                    break;
                }
            }
        }
    }

    /**
     * -1 marks "no account info yet". requestLocations and requestAccessControlList both stop on
     * it.
     */
    public int getUserId() {
        return (accountInfo != null) ? accountInfo.optInt("userID", -1) : -1;
    }

    public String getUserName() {
        return (accountInfo != null) ? accountInfo.optString("username") : "";
    }

    public JSONObject getUserInfo() {
        return accountInfo;
    }

    /**
     * Replaces the cached tokens with what storage holds now and drops any pending authorization
     * code.
     */
    public void backupTokens() {
        // 保存済みのトークンをキャッシュに読み込む
        refreshToken = loadRefreshToken();
        accessToken = loadAccessToken();
        authCode = null;
    }

    // キャッシュしたトークンを保存し直す
    public void restoreTokens() {
        // Writes the cached tokens back to storage. After backupTokens, this puts back the tokens
        // saved at that moment, even if storage changed in between.
        saveAccessToken(accessToken);
        saveRefreshToken(refreshToken);
    }

    /**
     * Empties the stored tokens first. This way the lazy getters reload "" instead of the old
     * values once resetState has emptied the cache.
     */
    public void clearTokens() {
        CameraLogger.logTrace("[Collabo] clearToken");

        saveAccessToken("");
        saveRefreshToken("");

        resetState();
    }

    /**
     * Clears tokens, the auth code, the account, location and device data, and the selected device
     * id. selectedIndex, the pending thermostat edit and the screen state are left as they are.
     */
    public void resetState() {
        CameraLogger.logTrace("[Collabo] resetToken");
        accessToken = "";
        refreshToken = "";
        authCode = null;

        tokenResponse = new JSONObject();
        accountInfo = new JSONObject();

        locations = new JSONArray();
        currentLocation = new JSONObject();

        devices = null;
        currentDevice = new JSONObject();
        selectedDeviceId = 0;
    }

    /**
     * Reflects a stored refresh token, not a valid access token. An expired access token still
     * counts as logged in.
     */
    public boolean isLoggedIn() {
        return !getRefreshToken().equals("");
    }

    /**
     * 認証コードを要求するURLを生成する
     *
     * @return 認証url
     */
    public String getAuthorizationUrl() {
        StringBuffer url = new StringBuffer();
        // Builds the authorize request: client_id, response_type=code, the redirect address
        // parseAuthorizationCode later matches, and scope Basic. The whole URL is then written to
        // the trace log.
        url.append("https://tccna.honeywell.com/Auth/Oauth/Authorize").append("?").append("client_id").append("=").append("YOUR_CLIENT_ID").append("&").append("response_type").append("=").append("code").append("&").append("redirect_uri").append("=").append("https://oauth-redirect.example/hauth-production-redirect").append("&").append("scope").append("=").append("Basic");
        CameraLogger.logTrace("[Collabo] getUrlForAuthorizationCode url=" + url.toString());
        return url.toString();
    }

    public boolean hasAuthorizationCode() {
        // Stays true until resetState or backupTokens clears the code.
        return (authCode != null && !authCode.isEmpty());
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public JSONObject getCurrentDevice() {
        return currentDevice;
    }

    public JSONArray getDevices() {
        return devices;
    }

    public void clearDevices() {
        devices = null;
    }

    /**
     * 認証コードをアクセストークンに交換する
     *
     * @return リクエスト成功=true
     */
    public boolean requestAccessTokenFromCode() {
        // Exchanges the code from parseAuthorizationCode for tokens with a form-encoded POST, code
        // 1. It sends nothing when no code is held.
        CameraLogger.logTrace("[Collabo] apiGetAccessTokenFromCode");
        if (!hasAuthorizationCode()) {
            CameraLogger.logWarn("[Collabo] invalid code");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(1, "Honeywell", HttpRequest.HttpMethod.POST, "https://tccna.honeywell.com/Auth/Oauth/Token");

        // The redirect address must equal the one used in getAuthorizationUrl, so it is sent
        // form-encoded here.
        String redirectUrl = URLEncoder.encode("https://oauth-redirect.example/hauth-production-redirect");

        StringBuffer request_body = new StringBuffer();
        // The body takes the form grant_type=authorization_code&code=<code>&redirect_uri=<encoded
        // address>.
        request_body.append("grant_type").append("=").append("authorization_code").append("&").append("code").append("=").append(authCode).append("&").append("redirect_uri").append("=").append(redirectUrl);

        byte[] data;
        try {
            data = request_body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Host", "tccna.honeywell.com");
        // Token requests authenticate the app with the Basic credential from the constructor, not
        // with a bearer token.
        headers.put("Authorization", "Basic " + basicAuth);
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/x-www-form-urlencoded");

        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * アクセストークンを更新する
     *
     * @return リクエスト成功=true
     */
    public boolean requestAccessTokenRefresh() {
        // Queues a POST, code 2, that trades the refresh token for new tokens. It needs only a
        // refresh token, so it can run when the access token is empty.
        CameraLogger.logTrace("[Collabo] apiUpdateAccessToken");
        String rt = getRefreshToken();
        if (rt.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid refreshToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(2, "Honeywell", HttpRequest.HttpMethod.POST);

        StringBuffer url = new StringBuffer();
        // grant_type appears in both the URL query and the form body.
        url.append("https://tccna.honeywell.com/Auth/Oauth/Token").append("?").append("grant_type").append("=").append("refresh_token");
        request.setBody(url.toString());

        byte[] data;

        StringBuffer request_body = new StringBuffer();
        request_body.append("grant_type").append("=").append("refresh_token").append("&").append("refresh_token").append("=").append(rt);

        try {
            data = request_body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        request.setRequestBody(data);

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Host", "tccna.honeywell.com");
        headers.put("Authorization", "Basic " + basicAuth);
        headers.put("Accept", "application/json");
        headers.put("Content-Length", String.valueOf(data.length));
        headers.put("Content-type", "application/x-www-form-urlencoded");

        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * アカウント情報を取得する
     *
     * @return リクエスト成功=true
     */
    public boolean requestAccountInfo() {
        // Queues a GET, code 3, of account info. The userID that getUserId reads comes from this
        // reply.
        CameraLogger.logTrace("[Collabo] apiGetAccountInfo");
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(3, "Honeywell", HttpRequest.HttpMethod.GET, "https://tccna.honeywell.com/WebAPI/api/accountInfo");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }

    /**
     * アクセスコントロールリストを取得する
     *
     * @return リクエスト成功=true
     */
    public boolean requestAccessControlList() {
        // Queues a GET, code 4, of the access control list for the current user. Unlike
        // requestLocations, a missing userID does not trigger an account-info request.
        CameraLogger.logTrace("[Collabo] apiGetAccessControlList");
        String at = getAccessToken();
        if (at.equals("")) {
            CameraLogger.logWarn("[Collabo] invalid accessToken");
            return false;
        }

        int id = getUserId();
        if (id == -1) {
            CameraLogger.logWarn("[Collabo] invalid userId");
            return false;
        }

        // send request
        HttpRequest request = new HttpRequest(4, "Honeywell", HttpRequest.HttpMethod.GET);

        StringBuffer url = new StringBuffer();
        url.append("https://tccna.honeywell.com/WebAPI/api/accessControlList").append("?").append("userId").append("=").append(id);
        request.setBody(url.toString());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + at);
        headers.put("Accept", "application/json");
        request.setHeaders(headers);

        NetworkController.getInstance().sendRequest(request);

        return true;
    }


    // The screen state the thermostat edit screen keeps over a resume.
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
