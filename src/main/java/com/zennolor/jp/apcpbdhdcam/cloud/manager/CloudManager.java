/*
 * Central access point for cloud account, device, plan and recording data, reached through a
 * lazily created singleton. On construction it loads the stored account through the app's
 * ContentResolver and shares the CloudSession and RecordCache singletons. Login responses flow
 * through setLoginInfo into CloudSession and the saved access token. Token requests are not sent
 * from here; they are posted as ApiResult events to ViewManager. Record lookups rely on a current
 * query (camera, date, status, filter) held in RecordCache.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.manager;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudAccountDataUtility;
import com.zennolor.jp.apcpbdhdcam.cloud.database.CloudGeneralSettingsUtility;
import com.zennolor.jp.apcpbdhdcam.cloud.events.ApiResult;
import com.zennolor.jp.apcpbdhdcam.cloud.model.AccountInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.model.CloudDevice;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.cloud.model.PayingInfo;
import com.zennolor.jp.apcpbdhdcam.cloud.model.PayingPlan;
import com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudManager {

    /**
     * Created on the first getInstance call; getInstance is synchronized, so racing first calls
     * still build one instance.
     */
    private static CloudManager instance;
    private AccountInfo account;
    private RecordCache recordCache;

    /**
     * constructor(Singleton)
     */
    private CloudManager() {
        account = null;
        recordCache = RecordCache.getInstance();
        loadAccount();
    }

    /**
     * get instance.
     * @return instance.
     */
    public static synchronized CloudManager getInstance() {
        if(instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    /**
     * Runs only while account is null. If reading the stored account throws, the trace is printed
     * and account stays null, in which case getAccountName returns "".
     */
    private void loadAccount() {
        if(account == null) {
            try {
                ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
                AccountInfo accountInfo = CloudAccountDataUtility.getAccountInfo(resolver);
                if(accountInfo == null) {
                    // With no stored account, an AccountInfo of four empty strings is used, so
                    // later token calls have an object to work on.
                    account = new AccountInfo("", "", "", "");
                } else {
                    account = accountInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //////////// AccountInfo ////////////

    /// generic ///

    public void setLoginInfo(JSONObject body) {

        String user_token;
        CloudSession session = CloudSession.getInstance();
        session.parseUser(body);
        session.parseDevices(body);
        try {
            user_token = body.getJSONObject("user").optString("access_token", "");
        } catch (JSONException e) {
            e.printStackTrace();
            user_token = "";
        }
        this.saveAccessToken(user_token);
    }

    /**
     * Set account information.
     */
    public void setAccount(String id, JSONObject body) {
        // Replaces only the in-memory account; this method makes no storage call.
        this.account = new AccountInfo(id, body);
    }

    public AccountInfo getAccountInfo() {
        return account;
    }

    /**
     * get account name.
     * @return mailaddress.
     */
    public String getAccountName() {
        if(account == null){
            return "";
        }
        return account.getMailAddress();
    }

    /**
     * Clears the in-memory account, cached recordings and session, then deletes the stored
     * account. Afterwards CloudSession's fields are null, so hasDevice and findDevice return false
     * or null.
     */
    public void logout() {
        account.clear();
        recordCache.clear();
        CloudSession.getInstance().clear();

        ContentResolver resolver = ModelInterface.getInstance().getAppContext().getContentResolver();
        CloudAccountDataUtility.deleteAccountInfo(resolver);
    }

    /// access_token ///
    public void saveAccessToken(String newToken) {

        // Skipping empty tokens keeps a response without access_token from wiping the stored
        // token.
        if(newToken.isEmpty()) {
            return;
        }

        // Writes only when the token changed, passing the current refresh token back unchanged.
        if(!newToken.equals(this.account.getAccessToken())) {
            this.account.saveTokens(newToken, this.account.getRefreshToken());
        }
    }

    /**
     * Builds an event whose payload is {request_code, body{access_token, refresh_token}} and hands
     * it to ViewManager. The request code 40101 is kept in the ApiResult's retry-count field and
     * copied from there into the payload.
     */
    public void requestLogin(String token) {

        ApiResult apiResult = new ApiResult();
        apiResult.setStatusCode(1);
        apiResult.setRetryCount(40101);

        JSONObject payload = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("access_token", token);
            body.put("refresh_token", CloudManager.getInstance().getRefreshToken());
            payload.put("request_code", apiResult.getRetryCount());
            payload.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiResult.setBody(payload);
        apiResult.setCancelled(true);
        ViewManager.getInstance().notifyCloudEvent(apiResult);
    }

    /**
     * Same event pattern as requestLogin, with code 40203 and only the refresh token in the body.
     * When a request is given, it rides along on the ApiResult.
     */
    public void requestTokenRefresh(HttpRequest request) {

        ApiResult apiResult = new ApiResult();
        apiResult.setStatusCode(1);
        apiResult.setRetryCount(40203);

        JSONObject payload = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", CloudManager.getInstance().getRefreshToken());

            payload.put("request_code", apiResult.getRetryCount());
            payload.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        apiResult.setBody(payload);
        apiResult.setCancelled(true);
        if(request != null) {
            apiResult.setRequest(request);
        }
        ViewManager.getInstance().notifyCloudEvent(apiResult);
    }

    public void updateAccessToken(JSONObject body) {
        // A missing access_token becomes "", which saveAccessToken skips.
        String newToken = body.optString("access_token", "");

        this.saveAccessToken(newToken);
    }

    /// refresh_token ///
    public String getRefreshToken() {
        return account.getRefreshToken();
    }


    public String getAccessToken() {
        return account.getAccessToken();
    }



    /// AccountId ////

    /**
     * get accountId.
     * @return accountId.
     */
    public String getAccountId() {
        return account.getAccountId();
    }

    /**
     * check account infomation.
     * @param equipmentId target equipmentId.
     * @return unmatch is true.
     */
    public boolean isAccountMismatch(String equipmentId ) {

        CameraLogger.logTrace("isCloudAccountUnmatchLimit vianaId = " + equipmentId);

        if(!CameraSettings.getInstance().hasCapability(equipmentId)) {
            CameraLogger.logTrace("cloud service not compatible.");
            return false;
        }

        if(!CameraSettings.getInstance().hasContractTelNo(equipmentId)) {
            CameraLogger.logTrace("device not set account.");
            return false;
        }

        String deviceAccountId = CameraSettings.getInstance().getTelNo(equipmentId);
        String phoneAccountId = getAccountId();
        CameraLogger.logTrace("device AccountId = " + deviceAccountId);
        CameraLogger.logTrace("smartphone AccountId = " + phoneAccountId);

        if(!deviceAccountId.equals(phoneAccountId)) {
            CameraLogger.logWarn("account is Unmatch .");
            return true;
        }

        return false;
    }

    /// equipmentId

    public String convertEquipmentToViana(String equipmentId) {
        CameraLogger.logTrace("convertEquipmentToViana equipmentId = " + equipmentId);
        String viana_id = "";

        if(equipmentId.length() > 16) {
            viana_id = equipmentId.substring(0, 16);
        }
        CameraLogger.logTrace("convertEquipmentToViana vianaId = " + viana_id);
        return viana_id;
    }

    //////////// DeviceInfo ////////////

    public void updateDevices(JSONObject body) {
        CloudSession session = CloudSession.getInstance();
        session.parseDevices(body);
    }

    /**
     * Returns CloudSession's list itself. It is null after logout, which the lookups below check.
     */
    public List<CloudDevice> getDevices() {
        CloudSession session = CloudSession.getInstance();
        List<CloudDevice> devices = session.getDevices();
        return devices;
    }

    /**
     * Matches by substring, so the result is true if any device's viana id contains the argument,
     * and an empty argument matches any device. hasDeviceOfType instead needs exact equality plus
     * the type id.
     */
    public boolean hasDevice(String vianaId) {
        List<CloudDevice> devices = this.getDevices();

        if(devices == null) {
            return false;
        }

        for(CloudDevice camera: devices) {
            if(camera.getVianaId().contains(vianaId)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasDeviceOfType(String vianaId, int deviceTypeId) {
        List<CloudDevice> devices = this.getDevices();

        if(devices == null) {
            return false;
        }

        for(CloudDevice camera: devices) {
            if(camera.getVianaId().equals(vianaId) && camera.getTypeId() == deviceTypeId) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the first device whose viana id contains the argument, or null.
     */
    public CloudDevice findDevice(String vianaId) {
        List<CloudDevice> devices = this.getDevices();

        if(devices == null) {
            return null;
        }

        for(CloudDevice camera: devices) {
            if(camera.getVianaId().contains(vianaId)) {
                return camera;
            }
        }
        return null;
    }

    //////////// PayingInfo ////////////

    public PayingPlan getCurrentPayingPlan() {
        CloudSession session = CloudSession.getInstance();
        List<PayingPlan> plans = session.getPayingPlans();
        PayingInfo payingInfo = session.getUser();
        String currentPlanId = payingInfo.getPlan();
        if(plans != null && plans.size() != 0) {
            for (PayingPlan payingPlan : plans) {
                if (currentPlanId.equals(payingPlan.getId())) {
                    return payingPlan;
                }
            }
        }
        CameraLogger.logTrace("Current payingPlan = default");
        return new PayingPlan();
    }

    public PayingInfo getPayingInfo() {
        return CloudSession.getInstance().getUser();
    }

    //////////// RecordCache ////////////

    public void setRecordDates(String equipmentId, List<String> dateStrings) {
        recordCache.setRecordDates(equipmentId, dateStrings);
    }

    public List<String> getRecordDates(String equipmentId) {
        return recordCache.getRecordDates(equipmentId);
    }

    public void clearRecordDates(String equipmentId) {
        recordCache.clearRecordDates(equipmentId);
    }

    public void setRecordFile(String equipmentId, String date, RecordItem recordFile) {
        recordCache.setRecordFile(equipmentId, date, recordFile);
    }

    /**
     * Sets all four query parts at once. getRecordFilesJson, findRecordFile and getRecordFilter
     * read these instead of taking arguments.
     */
    public void setRecordQuery(String equipmentId, String date, int status, String filter) {
        recordCache.setEquipmentId(equipmentId);
        recordCache.setDate(date);
        recordCache.setRecordStatus(status);
        recordCache.setRecordFilter(filter);
    }


    /**
     * The record query (camera and date) that getRecordFilesJson and findRecordFile read; status
     * and filter are kept.
     */
    public void setRequestRecordDate(String equipmentId, String date) {
        recordCache.setEquipmentId(equipmentId);
        recordCache.setDate(date);
    }

    /**
     * The query date when the current query is for this camera, else "".
     */
    public String getDateString(String equipmentId) {
        return TextUtils.equals(recordCache.getEquipmentId(), equipmentId) ? recordCache.getDate() : "";
    }

    /**
     * In RecordCache, a status changing to 0 from another value drops the cached dates and that
     * day's files; any other change just stores the status.
     */
    public void updateRecordStatus(String equipmentId, String date, int recStatus) {
        recordCache.updateRecordStatus(equipmentId, date, recStatus);
    }

    public List<RecordItem> getRecordFiles(String equipmentId, String date) {
        return recordCache.getRecordFiles(equipmentId, date);
    }

    /**
     * Returns the current query's files as a JSON string sorted by record_date. If sorting throws,
     * for example when an item lacks record_info.record_date, it returns "". For example, query id
     * "CAM1" with status 2 is looked up under key "CAM12".
     */
    public String getRecordFilesJson() {
        // the file lists are cached under the equipment id followed by the record status
        String equipmentId = recordCache.getEquipmentId();
        int recStatus = recordCache.getRecordStatus();
        equipmentId += String.valueOf(recStatus);
        JSONArray jsonArray = null;
        try {
            jsonArray = recordCache.getRecordFilesJson(equipmentId, recordCache.getDate());
            jsonArray = CloudManager.sortByRecordDate(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;
        }
        if(jsonArray == null) {
            return "";
        }
        return jsonArray.toString();
    }

    /**
     * Uses the query's stored date, not a passed one. The last item whose URL contains fileUrl
     * wins, and the result is null if none match.
     */
    public RecordItem findRecordFile(String equipmentId, String fileUrl) {
        RecordItem item = null;
        List<RecordItem> items = recordCache.getRecordFiles(equipmentId, recordCache.getDate());

        for(RecordItem itemInfo: items) {
            if(itemInfo.getRecordFileUrl().contains(fileUrl)) {
                item = itemInfo;
            }
        }
        return item;
    }

    public void clearRecordFiles(String equipmentId, String date) {
        recordCache.clearRecordFiles(equipmentId, date);
    }

    /**
     * Resets the query, with status -1 rather than RecordCache's initial 0. getDateString then
     * returns "" for any id.
     */
    public void clearRecordQuery() {
        recordCache.setEquipmentId("");
        recordCache.setDate("");
        recordCache.setRecordStatus(-1);
        recordCache.setRecordFilter("");
    }

    public void clearRecordCache() {
        recordCache.clear();
    }

    /**
     * Exchange sort, O(n²): for each position, any later item with a lower record_date string is
     * swapped in. The result is ascending by plain string order, for example "B","A" becomes
     * "A","B". Throws JSONException if an item lacks record_info or record_date.
     */
    public static JSONArray sortByRecordDate(JSONArray array) throws JSONException {

        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            jsons.add(array.getJSONObject(i));
        }

        int len = array.length();
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                String date_i = jsons.get(i).getJSONObject("record_info").getString("record_date");
                String date_j = jsons.get(j).getJSONObject("record_info").getString("record_date");
                if(date_j.compareTo(date_i) < 0) {
                    Collections.swap(jsons, i, j);
                }
            }
        }
        return new JSONArray(jsons);
    }

    public String getRecordFilter(){
        return recordCache.getRecordFilter();
    }

    /////////// GeneralSettings ///////////

    public boolean isRecordingListReferenceDevice() {
        int value = CloudGeneralSettingsUtility.getInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "recording_list_reference_device");
        return value == 1;
    }

    public void setRecordingListReferenceDevice(boolean value) {
        CameraLogger.logTrace("recordingListReferenceDevice" + (value ? 1 : 0));
        CloudGeneralSettingsUtility.setInt(ModelInterface.getInstance().getAppContext().getContentResolver(), "recording_list_reference_device", value ? 1 : 0);
    }

    /**
     * True once any access point has the capability; the loop runs to the end, but the result is
     * the same.
     */
    public boolean hasCompatibleDevice() {
        boolean existCloud = false;

        for (BaseInformation settings : CameraSettings.getInstance().getAccessPointList()) {
            String equipmentId = settings.getBaseVianaId();

            boolean cloudCamera = CameraSettings.getInstance().hasCapability(equipmentId);

            if(!cloudCamera) {
                continue;
            }

            existCloud = true;
        }

        return existCloud;
    }
}
