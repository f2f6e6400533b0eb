package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityExtWirelessApInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.security.notification.NotifyListener;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraSettings
	implements NotifyListener {
    public static int globalState;
    private int version;
    private String currentVianaId;
    private JSONObject settingJson;
    private int autoLoginState;
    private int pendingAction;
    private GeofencingClient geofencingClient;
    public Map<String, Object> extras;
    private int selectedState;
    private int connectionStatus = 0;
    private List<SettingItem> cameraList4 = null;
    private List<SettingItem> accountList = null;
    private List<SettingItem> itemListD = null;
    private List<SettingItem> alternateCameras = null;
    private List<SettingItem> cameraSettingsList = null;
    private List<SettingItem> cameraGroupList = null;
    private SettingsObserver observer = null;
    private boolean autoReconnect = false;

    public int getConnectionState()
    {
      return getEnableFunctions(getCurrentBaseNo());
    }

    public boolean isPackageEnabled(String packageName) {
      // Flag 128 is PackageManager.GET_META_DATA. Returns true only if the package is installed
      // and enabled.
      List<ApplicationInfo> installedApps = ModelInterface.getInstance().getAppContext().getApplicationContext().getPackageManager().getInstalledApplications(128);
      for (ApplicationInfo appInfo : installedApps) {
        if ((appInfo.packageName.equals(packageName)) && 
          (appInfo.enabled))
          return true;
      }
      return false;
    }

    public int getModelCode() {
      return 1787;
    }

    public void resetCamera(int number) {
      updateCamera(number, "", "");
    }

    public int getDefaultMode() {
      return 1;
    }

    public Object getExtra(String key) {
      return this.extras.get(key);
    }
    
    @Deprecated
    public ExtDeviceInfoEntry getCameraRecord(int number) {
      // -1 means no camera; it returns null without a database query.
      if (number == -1) {
        return null;
      }
      ContentResolver cr = ModelInterface.getInstance().getAppContext().getContentResolver();
      return SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoById(cr, number);
    }

    public int getRegion() {
      // If the read throws, the USA code is returned. If the value is only missing, the utility's
      // default of 37 applies instead, so the two fallbacks can differ.
      int ret = AREA_CODE.USA.getCode();
      ModelInterface mi = ModelInterface.getInstance();
      int bno = getCurrentBaseNo();
      try {
        ContentResolver cr = mi.getAppContext().getContentResolver();
        ret = SecurityBaseInfoUtility.getIntValue(cr, bno, "region", 37);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return ret;
    }

    /**
     * Returns 0 for the listed area codes and 1 for every other region, including unknown codes.
     */
    public int getAreaType() {
      int region = getRegion();
      if ((region == AREA_CODE.USA.getCode()) || 
        (region == AREA_CODE.C.getCode()) || 
        (region == AREA_CODE.AG.getCode()) || 
        (region == AREA_CODE.LA.getCode()) || 
        (region == AREA_CODE.ME.getCode()) || 
        (region == AREA_CODE.LB.getCode()) || 
        (region == AREA_CODE.US2.getCode()) || 
        (region == AREA_CODE.C2.getCode()) || 
        (region == AREA_CODE.US3.getCode()) || 
        (region == AREA_CODE.LC.getCode())) {
        return 0;
      }
      return 1;
    }

    /**
     * Falls back to the plain region outside special areas, when there is no HomeInfo, or when the
     * selected country has no entry in areaMap.
     */
    public int getFilterType() {
      if (!isSpecialArea()) {
        return getRegion();
      }
      HomeInfo hi = getHomeInfo();
      if (hi == null) {
        return getRegion();
      }
      int code = hi.getSelectedCountry();
      if (!this.areaMap.containsKey(Integer.valueOf(code))) {
        return getRegion();
      }
      return ((Integer)this.areaMap.get(Integer.valueOf(code))).intValue();
    }

    /**
     * Does nothing if the list query returns null. Each matching entry is deleted by vianaId
     * through deleteCamera.
     */
    public void removeCamerasOfBase(int baseNo) {
      List<ExtDeviceInfoEntry> list = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoList(ModelInterface.getInstance().getAppContext().getContentResolver(), 1, true);
      if (list == null) {
        return;
      }
      for (ExtDeviceInfoEntry entry : list) {
        if (entry.baseNo == baseNo) {
          deleteCamera(entry.vianaId);
        }
      }
    }

    public void setLaunchedFromGoogleMap(String fromGoogleMap) {
      CameraLogger.logTrace("setInfoLaunchedFromGoogleMap : " + fromGoogleMap);
      this.launchedFrom = fromGoogleMap;
    }

    public void setPendingAction(int baseNo) {
      this.pendingAction = baseNo;
    }

    public void setBaseNumber(int baseNumber) {
      this.baseNumber = baseNumber;
    }

    /**
     * Returns -1 when the key is not in cameraIndexMap.
     */
    public int getGeofenceEventType(String key) {
      CameraLogger.logTrace("[geofence] getGeofenceEventType(" + key + ")");
      if (this.cameraIndexMap.containsKey(key)) {
        return ((Integer)this.cameraIndexMap.get(key)).intValue();
      }
      return -1;
    }

    public void removeGeofenceEvent(String key) {
      this.cameraIndexMap.remove(key);
    }

    /**
     * Returns true once any camera has a usable position, even if the add request later fails or
     * throws. Registration finishes asynchronously, so true means a request was issued, not that
     * it succeeded.
     */
    public boolean startGeofence(String vianaId) {
      CameraLogger.logTrace("startGeofence vianaId = " + vianaId);

      BaseInformation bi = getBaseInformationData(vianaId);
      // Only base-station-only devices of a supported kind get geofences; bi is used only after
      // this check.
      if (!isBaseStationOnly(vianaId)) {
        return false;
      }

      if (!isSupportedKind(bi.getDeviceKind())) {
        return false;
      }

      boolean success = false;
      CameraPosition[] cis = getCameraArray(vianaId);
      if (cis != null) {
        for (CameraPosition c : cis) {
          double latitude = c.getGeoFenceLatitude();
          double longitude = c.getGeoFenceLongitude();
          int range = c.getGeoFenceRange();

          CameraLogger.logTrace("latitude : " + latitude + " / longitude : " + longitude);
          // 999.0 marks an unset coordinate, the same value the longitude field starts with.
          // Cameras with either value unset are skipped.
          if ((latitude != 999.0D) && (longitude != 999.0D)) {
            // Set before the request is sent, so a SecurityException below still leaves the result
            // true.
            success = true;
            try {
              CameraLogger.logTrace("exec geofence.");

              // Appends to the shared list from getGeofences(), so repeated calls add more
              // entries. removeGeofence prunes them again only after a successful removal.
              ArrayList<Geofence> geofences = getGeofences();
              // three geofences per camera, request ids suffixed _0 to _2
              for (int t = 0; t < 3; t++) {
                // The "<vianaId>_<t>" ids must match the keys that removeGeofence builds, or
                // removal will not find them.
                String key = vianaId + "_" + t;
                geofences.add(new Geofence.Builder()
                        .setRequestId(key)
                        .setCircularRegion(latitude, longitude, getGeofenceDistance(range, t))
                        .setExpirationDuration(-1L)
                        .setTransitionTypes(resolveStatusCode(range, t))
                        .build());
              }

              // Created once from the application context and reused by removeGeofence. Until
              // startGeofence reaches this point, removeGeofence does nothing.
              if (this.geofencingClient == null) {
                this.geofencingClient = LocationServices.getGeofencingClient(ModelInterface.getInstance().getAppContext().getApplicationContext());
              }
              this.geofencingClient
                      .addGeofences(buildGeofencingRequest(geofences), getGeofencePendingIntent())
                      .addOnSuccessListener(new OnSuccessListener<Void>()
              {

                public void handleSuccess(Void aVoid) {
                  CameraLogger.logInfo("[Geofence] Add Geofence Succeed");
                  // While the current screen result is HDCAM18_INITIAL the view is left as it is;
                  // otherwise it is hidden.
                  if (ConnectionEventHandler.getInstance().getCurrentState().getResult() == ScreenResult.HDCAM18_INITIAL) {
                    return;
                  }
                  ViewManager.getInstance().hideOnMainThread();
                }

                @Override
                public void onSuccess(Void aVoid) {
                  handleSuccess(aVoid);
                }
              })
                      .addOnFailureListener(new OnFailureListener()
              {
                @Override
                public void onFailure(@NonNull Exception e) {
                  CameraLogger.logErrorTrace("[Geofence] Add Geofence Failed:" + e.getMessage());
                  // A failed add removes all three ids for this vianaId, including any registered
                  // by an earlier call.
                  CameraSettings.this.removeGeofence(vianaId);
                }
              });
            }
            catch (SecurityException e)
            {
              // Adding geofences throws SecurityException when location permission is not granted.
              // It is only printed here, and the method still returns true.
              e.printStackTrace();
            }
          }
        }
      }

      return success;
    }

    /**
     * Returns at once for a null or empty id. No request is sent if this instance never created a
     * geofencing client.
     */
    public void removeGeofence(final String vianaId) {
      if (TextUtils.isEmpty(vianaId)) {
        return;
      }
      List<String> keyList = new ArrayList<>();
      // Builds the same three ids that startGeofence registers for this vianaId.
      for (int t = 0; t < 3; t++) {
        String key = vianaId + "_" + t;
        keyList.add(key);
        CameraLogger.logInfo("[Geofence] remove Geofence: " + key);
      }
      if (this.geofencingClient != null) {
        this.geofencingClient.removeGeofences(keyList)
                .addOnSuccessListener(new OnSuccessListener<Void>()
        {
          public void handleSuccess(Void aVoid) {
            CameraLogger.logInfo("[Geofence] remove Succeed");
            ViewManager.getInstance().hideOnMainThread();
            // The local list is pruned only after the platform confirms removal, so a failed
            // removal leaves it unchanged.
            ArrayList<Geofence> geofenceList = CameraSettings.this.getGeofences();
            if (!geofenceList.isEmpty()) {
              Iterator<Geofence> geofence = geofenceList.iterator();
              while (geofence.hasNext()) {
                // Matches by substring, so any request id that contains vianaId is dropped, not
                // only its three "_t" ids.
                if (geofence.next().getRequestId().contains(vianaId)) {
                  geofence.remove();
                }
              }
            }
            ViewManager.getInstance().stopGeofenceForeground();
          }

          @Override
          public void onSuccess(Void aVoid) {
            handleSuccess(aVoid);
          }
        })
                .addOnFailureListener(new OnFailureListener()
        {
          @Override
          public void onFailure(@NonNull Exception e) {
            CameraLogger.logErrorTrace("[Geofence] remove Failed:" + e.getMessage());
          }
        });
      }
    }

    /**
     * Returns -1 both when the setting is unset and when the read fails. Because
     * clearForwardingPlace writes -1, a cleared value and an unset one read the same.
     */
    public int getForwardingPlace() {
      ModelInterface mi = ModelInterface.getInstance();
      int place = -1;
      try {
        place = SecuritySettingUtility.getInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_forwarding_place", -1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      CameraLogger.logTrace("getHdcamExpandYourSystemForwardingPlace(): " + place);
      return place;
    }

    public void clearForwardingPlace() {
      CameraLogger.logTrace("clearHdcamExpandYourSystemForwardingPlace()");
      ModelInterface mi = ModelInterface.getInstance();
      try {
        SecuritySettingUtility.setInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_forwarding_place", -1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * The default is 1, so the badge counts as shown when the setting is unset or the read fails.
     * Any non-zero value means shown.
     */
    public boolean isBadgeShown() {
      ModelInterface mi = ModelInterface.getInstance();
      int flag = 1;
      try {
        flag = SecuritySettingUtility.getInt(mi.getAppContext().getContentResolver(), "hdcam_expand_your_system_show_badge", 1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return flag != 0;
    }

    /**
     * Tutorial flags are stored as the strings "1" and "0". Write failures are printed and
     * swallowed, so callers cannot tell whether the flag was saved.
     */
    public void setEntranceTutorialChecked(boolean isEntranceTutorialChecked) {
      try {
        String flag = isEntranceTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_entrance_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setRectangleTutorialChecked(boolean isRectangleTutorialChecked) {
      try {
        String flag = isRectangleTutorialChecked ? "1" : "0";
          ModelInterface mInstance = ModelInterface.getInstance();
          ContentResolver resolver = mInstance.getAppContext().getContentResolver();
        SecuritySettingUtility.setString(resolver,"window_show_tutorial_rectangle_checked", flag);
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setFloorTutorialChecked(boolean isFloorTutorialChecked) {
      try {
        String flag = isFloorTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_floor_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setWindowTutorialChecked(boolean isWindowTutorialChecked) {
      try {
        String flag = isWindowTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_window_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setShelfTutorialChecked(boolean isShelfTutorialChecked) {
      try {
        String flag = isShelfTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_shelf_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setBabyTutorialChecked(boolean isBabyTutorialChecked) {
      try {
        String flag = isBabyTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_baby_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setBaseVianaTop(String vianaId) {
      try {
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "base_viana_top", vianaId);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setCameraNoTop(String cameraNo) {
      try {
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "camera_no_top", cameraNo);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Keeps every entry whose "basevianaid" differs from cameraVianaId. optString gives "" for a
     * missing key, so such entries are kept. If the stored text is not a JSON array, nothing is
     * written.
     */
    public void removeCamTemperatureTutorial(String cameraVianaId)
    {
      String tutorialCams = getShowTempTutorialChecked();

      JSONArray updatedArray = new JSONArray();
        try {
            JSONArray dataArray = new JSONArray(tutorialCams);
            CameraLogger.logTrace("removeCamShowTemperatureTutorial dataArrayCurrent= " + dataArray);
            for (int i = 0; i < dataArray.length(); i++) {
                String vianaId = dataArray.getJSONObject(i).optString("basevianaid");
                if (!vianaId.equals(cameraVianaId)) {
                    updatedArray.put(dataArray.getJSONObject(i));
                }
            }
            CameraLogger.logTrace("removeCamShowTemperatureTutorial dataArrayAfter= " + updatedArray);
            SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_temp", updatedArray.toString());
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void setPet2TutorialChecked(boolean isPet2TutorialChecked) {
      try {
        String flag = isPet2TutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_pet2_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setPetTutorialChecked(boolean isPetTutorialChecked) {
      try {
        String flag = isPetTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_pet_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setUsefulFeatureTutorialChecked(boolean isUsefulFeatureTutorialChecked) {
      try {
        String flag = isUsefulFeatureTutorialChecked ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_tutorial_useful_feature_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    public void setNotificationBadgeChecked(boolean showNotificationBadge) {
      try {
        String flag = showNotificationBadge ? "1" : "0";
        SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext().getContentResolver(), "show_notification_reduction_badge_checked", flag);

        return;
      }
      catch (NullPointerException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (SQLiteException e)
      {
        e.printStackTrace();
      }
    }

    /**
     * The thumbnail is removed before the row is deleted, because its deviceId is read from that
     * row. If no row exists, no thumbnail is removed, but the delete calls still run.
     */
    public void clearHdCamera(int number) {
      CameraLogger.logInfo("clear HD camera DB. Number=" + number);
      ModelInterface mi = ModelInterface.getInstance();
      ExtDeviceInfoEntry entry = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfoById(mi.getAppContext().getContentResolver(), number);
      if (entry != null) {
        ThumbnailManager.getInstance().removeThumbnail(entry.deviceId);
      }
      SecurityExtDeviceInfoUtility.deleteSecurityExtDeviceInfo(mi.getAppContext().getContentResolver(), 1, number);
      SecurityExtWirelessApInfoUtility.deleteByNumber(ModelInterface.getInstance().getAppContext().getContentResolver(), number);
      // After the last HD camera or external device is gone, every thumbnail is cleared. The model
      // goes back to its initial state only if no base info remains either.
      if (!hasRegisteredHdCamera() && !hasRegisteredExtDevice()) {
        ThumbnailManager.getInstance().clearAll();
        if (mi.getBaseInfoCount(true) <= 0) {
          mi.setInitial(true);
        }
        refreshDeviceList();
      }
      // The forwarding place is cleared whenever no HD camera is left, even if external devices
      // remain.
      if (getRegisteredHdCameraCount() == 0) {
        clearForwardingPlace();
      }
    }

    public void setExpanded(boolean expand) {
      this.badgeEnabled = expand;
    }

    public void setPendingAction2(int action) {
      this.actionType = action;
    }

    public void setNextIndex(int index) {
      this.connectionState = index;
    }

    @Deprecated
    public void setCameraNumber2(int number) {
      this.cameraIndex = number;
    }

    /**
     * -1 disconnects and leaves baseNumber2 and autoLoginState unchanged. Any other number sets
     * both of them.
     */
    @Deprecated
    public void setHdCameraCount(int number) {
      if (number == -1) {
        disconnectHdCamera();
        return;
      }
      this.baseNumber2 = number;
      this.autoLoginState = number;
      CameraLogger.logInfo("Set the number of HD cameras in connection to " + this.baseNumber2 + ".");
    }

    public void setDisplayMode(int mode)
    {
      this.bindState = mode;
    }

    private SparseIntArray authVersions = new SparseIntArray();
    private String currentKey = null;

    private SparseBooleanArray cameraFlags2 = new SparseBooleanArray();
    private boolean autoSelect = false;
    private boolean bitrateIconFlag = false;
    private boolean badgeEnabled = false;

    private int autoLoginAlways = 0;

    private boolean canRetry = false;

    private int cameraNoCache = -1;
    private int baseNumber = 0;
    private int baseType = 0;
    private String baseViana = null;

    @SuppressLint({"UseSparseArrays"})
    private Map<Integer, Integer> areaMap = new HashMap<>();

    private int cameraIndex = -1;
    private int connectionState = 0;
    private int bindState = 0;
    private int baseNumber2 = -1;
    private int actionType = -1;

    private boolean initialized = false;
    private boolean queried = false;
    private boolean reconnecting = false;
    private String baseName = "";

    private boolean updating = false;
    private double longitude = 999.0D;

    private String launchedFrom = "";

    public static class CameraInfo
    {
      public String code;
      public String name;
      public String title;
      public String serialNumber;
      public String address;
      public String firmwareVersion;
      public String firmwareVersion2;
      public String extra;
    }

    public static class NameComparator
      implements Serializable, Comparator<BaseUnitData>
    {
      /**
       * A null base2 sorts base1 first. Null names compare as empty strings.
       */
      public int compareByName(BaseUnitData base1, BaseUnitData base2)
      {
        if (base2 == null) return -1;
        String name1 = base1.getName();
        String name2 = base2.getName();
        if (name2 == null) name2 = "";
        if (name1 == null) name1 = "";
        // Lower-casing with Locale.US keeps the order the same whatever the device locale is.
        return name1.toLowerCase(Locale.US).compareTo(name2.toLowerCase(Locale.US));
      }

      @Override
      public int compare(BaseUnitData base1, BaseUnitData base2)
      {
          return compareByName(base1, base2);
      }
    }

    public enum FilterType
    {
      MOTION_FILTER_TYPE(false),
      MANUAL_FILTER_TYPE(false),
      PERSON_FILTER_TYPE(false),
      PROTECT_FILTER_TYPE(false),
      PRESET1_FILTER_TYPE(false, 1),
      PRESET2_FILTER_TYPE(false, 2),
      PRESET3_FILTER_TYPE(false, 3),
      PRESET4_FILTER_TYPE(false, 4),
      SHOOTING_POSITION_FILTER_TYPE(false, 0);

      private boolean enabled;
      private int presetNo;

      FilterType(boolean enabled) {
        this.enabled = enabled;
      }

      FilterType(boolean enabled, int presetNo) {
        this.enabled = enabled;
        this.presetNo = presetNo;
      }

      /**
       * values() runs in declaration order. The first four constants never set presetNo and keep
       * the default 0, so fromPresetNo(0) returns MOTION_FILTER_TYPE, not
       * SHOOTING_POSITION_FILTER_TYPE. Any number other than 0 to 4 falls back to
       * SHOOTING_POSITION_FILTER_TYPE.
       */
      public static FilterType fromPresetNo(int presetNo) {
        for (FilterType type : values()) {
          if (type.presetNo == presetNo) {
            return type;
          }
        }
        return SHOOTING_POSITION_FILTER_TYPE;
      }

      /**
       * Enum constants are single shared instances, so this flag is shared by every user of the
       * constant in the process.
       */
      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public boolean isEnabled() {
        return enabled;
      }
    }

    List<BaseUnitData> baseUnits = new ArrayList<>();

    private Map<String, Integer> cameraIndexMap = new HashMap<>();
    private int selectedIndex2;
}
