/*
 * Holds the camera screens' shared JSON state as public mutable fields on one process-wide
 * instance, created eagerly with a reference to the SystemSettings singleton. The constructor runs
 * reset, which allocates fresh objects for most fields and wires several names to one object.
 * setCameraByDeviceNo finds the camera's entry in SystemSettings.sectionC and stamps deviceKind 2
 * and the device number into a fixed set of objects. getBitrate and setBitrate then read and write
 * that selected entry in place.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.annotation.SuppressLint;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 環境設定の内容を保持します。
 */
@Deprecated
@SuppressLint("UseSparseArrays")
public class CameraSettings2 {

    @Deprecated
    public int cameraSettingsC;

    @Deprecated
    public JSONObject cameraSettingsD;

    @Deprecated
    public JSONObject cameraSettingsE;

    @Deprecated
    public JSONObject cameraSettingsF;
    @Deprecated
    public JSONObject cameraSettingsG;
    @Deprecated
    public JSONObject cameraSettingsH;
    @Deprecated
    public JSONObject cameraSettingsI;

    @Deprecated
    public JSONObject cameraSettingsJ;

    @Deprecated
    public JSONObject cameraSettingsK;

    @Deprecated
    public JSONObject cameraSettingsL;

    @Deprecated
    public JSONObject cameraSettingsM;
    @Deprecated
    public JSONObject cameraSettingsN;
    @Deprecated
    public JSONObject cameraSettingsO;

    @Deprecated
    public JSONObject cameraSettingsP;

    @Deprecated
    public JSONObject cameraSettingsQ;

    @Deprecated
    public JSONObject cameraSettingsR;
    @Deprecated
    public JSONObject cameraSettingsS;
    @Deprecated
    public JSONObject cameraSettingsT;
    @Deprecated
    public JSONObject cameraSettingsU;
    @Deprecated
    public JSONObject cameraSettingsV;
    @Deprecated
    public JSONObject cameraSettingsW;
    @Deprecated
    public JSONObject cameraSettingsX;
    @Deprecated
    public JSONObject cameraSettingsY;

    @Deprecated
    public JSONObject cameraSettingsZ;
    @Deprecated
    public JSONObject settingsA;
    @Deprecated
    public JSONObject settingsB;
    @Deprecated
    public JSONObject settingsC;
    @Deprecated
    public JSONObject settingsD;

    @Deprecated
    public JSONObject settingsE;
    @Deprecated
    public JSONObject settingsF;
    @Deprecated
    public JSONObject settingsG;
    @Deprecated
    public JSONObject settingsH;
    @Deprecated
    public JSONObject settingsI;

    /**
     * The selected camera. It is the element object inside sectionC's cameraArray, not a copy, so
     * writes here change that array too. reset leaves it alone, so a selection outlives a reset.
     */
    @Deprecated
    public JSONObject currentCamera;

    @Deprecated
    public Properties properties;

    // Request bodies and held data of the hub-paired camera screens, under the names their callers use.
    // Names sent with the same request code hold one object.
    public JSONObject cameraListParams;
    public JSONObject liveStartRequest, liveStartParams;
    public JSONObject liveStopRequest, stopLiveParams;
    public JSONObject volumeGetRequest;
    public JSONObject volumeSetting;
    public JSONObject talkStartRequest;
    public JSONObject talkStopRequest;
    public JSONObject movieStartRequest;
    public JSONObject movieStopRequest;
    public JSONObject downloadRequest;
    public JSONObject deleteRequest;
    public JSONObject outdoorSettingsGetRequest;
    public JSONObject outdoorSettings;
    public JSONObject melodyStartRequest, melodyRequest;
    public JSONObject melodyStopRequest;
    public JSONObject melodyState;
    public JSONObject sensorLogRequest;
    public JSONObject commonSettingsGetParams;
    public JSONObject commonSettings;
    public JSONObject commonSettingsRequest;
    public JSONObject babyMonitorSettingsGetRequest;
    public JSONObject babyMonitorSettings;
    /**
     * Seven names for one object; assigning a new object to any one of them later gives that name
     * its own object and ends the sharing for it alone.
     */
    public JSONObject recordListParams, dateListRequest, dateListParams, recordDateListParams, listRequest, recordingListRequest, refreshRequest;
    public JSONObject atDateRequest, recordListAtDateParams, selectRequest;
    public JSONObject dateDeleteRequest, recordDateDeleteParams, deleteDateParams;
    public JSONObject deleteParams;
    public JSONObject playParams;
    public JSONObject playControlParams;
    public JSONObject playRequest;
    public JSONObject controlRequest;
    public JSONObject recordParams, recordInfo;
    public JSONObject individualSettings;
    public JSONObject detailSettings;
    public JSONObject cameraInfo;
    public JSONObject detailCameraInfo;
    public JSONObject indoorRequest;
    public JSONObject indoorCameraSettings;
    public JSONObject outdoorCameraSettings;
    public JSONObject upsideDown;
    public JSONObject deviceInfo, b;
    public JSONObject status;
    // The baby monitor settings (temperature alert, sensitivities) the screens read as G.
    public JSONObject G;
    /**
     * reset does not touch selectedCamera, cameraIndex or selectedIndex, so they keep their values
     * across a reset.
     */
    public JSONObject selectedCamera;
    public int cameraIndex;
    public int selectedIndex;
    public Properties requestProperties;

    /**
     * Public and non-final, so callers can replace or null it, and getInstance rebuilds it when
     * null. Creating it calls SystemSettings.getInstance, so that class is initialised first.
     */
    public volatile static CameraSettings2 instance = new CameraSettings2();

    /**
     * Captured once in the constructor; setCameraByDeviceNo reads sectionC through this reference.
     */
    public SystemSettings systemSettings;
    // G under the name the camera screens use (deviceState.settings).
    public JSONObject settings;

    private CameraSettings2() {
        systemSettings = SystemSettings.getInstance();
        reset();
    }

    /**
     * Example: true gives 1024 * 200 = 204800, false gives 1024 * 100 = 102400.
     */
    @Deprecated
    public static int bufferSizeFor(boolean streamMode) {
        return streamMode ? 1024 * 200 : 1024 * 100;
    }

    /**
     * Builds a new instance only when the public field was set to null; that instance runs reset,
     * so every field it covers starts over.
     */
    @Deprecated
    public static CameraSettings2 getInstance() {
        if (instance == null) {
            instance = new CameraSettings2();
        }
        return instance;
    }

    /**
     * Scans data.cameraArray in sectionC for entries whose deviceNo matches. The loop does not
     * stop at a match, so with duplicate numbers the last match becomes currentCamera. With no
     * match nothing changes, and currentCamera keeps the earlier selection. Example: cameraArray
     * [{"deviceNo":5}] with deviceNo 5 makes that entry currentCamera with deviceKind 2 added, and
     * cameraSettingsG gets {"deviceKind":2,"deviceNo":5}.
     */
    @Deprecated
    public void setCameraByDeviceNo(int deviceNo) {

        // reset allocates every object stamped below, so none is null here. A JSONException
        // partway through leaves the objects stamped before it already updated.
        try {
            // getJSONObject throws when data is absent, as it is right after SystemSettings.reset
            // leaves sectionC empty; the catch then prints the stack trace and nothing is
            // selected.
            JSONObject data = systemSettings.sectionC.getJSONObject("data");

            JSONArray array = data.getJSONArray("cameraArray");
            JSONObject currentCam;

            for (int i = 0; i < array.length(); ++i) {
                currentCam = array.getJSONObject(i);
                if (currentCam.getInt("deviceNo") == deviceNo) {
                    currentCamera = currentCam;
                    // This adds deviceKind to the entry inside sectionC itself.
                    currentCamera.put("deviceKind", 2);

                    //register deviceNo to E
                    JSONObject cam = new JSONObject();
                    cam.put("deviceKind", 2);
                    cam.put("deviceNo", currentCam.getInt("deviceNo"));

                    // cameraSettingsE gets the pair nested under "camera", unlike the flat keys
                    // written to the other objects.
                    cameraSettingsE.put("camera", cam);

                    //register deviceNo to G
                    cameraSettingsG.put("deviceKind", 2);
                    cameraSettingsG.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to H
                    cameraSettingsH.put("deviceKind", 2);
                    cameraSettingsH.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to I
                    cameraSettingsI.put("deviceKind", 2);
                    cameraSettingsI.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to J
                    cameraSettingsJ.put("deviceKind", 2);
                    cameraSettingsJ.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to K
                    cameraSettingsK.put("deviceKind", 2);
                    cameraSettingsK.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to L
                    cameraSettingsL.put("deviceKind", 2);
                    cameraSettingsL.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to M
                    cameraSettingsM.put("deviceKind", 2);
                    cameraSettingsM.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to V
                    cameraSettingsV.put("deviceKind", 2);
                    cameraSettingsV.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to W
                    cameraSettingsW.put("deviceKind", 2);
                    cameraSettingsW.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to X
                    cameraSettingsX.put("deviceKind", 2);
                    cameraSettingsX.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to Y
                    cameraSettingsY.put("deviceKind", 2);
                    cameraSettingsY.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to Z
                    cameraSettingsZ.put("deviceKind", 2);
                    cameraSettingsZ.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to A
                    settingsA.put("deviceKind", 2);
                    settingsA.put("deviceNo", currentCam.getInt("deviceNo"));

                    settingsA.put("deviceKind", 2);
                    settingsA.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to C
                    settingsC.put("deviceKind", 2);
                    settingsC.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to F
                    settingsF.put("deviceKind", 2);
                    settingsF.put("deviceNo", currentCam.getInt("deviceNo"));

                    //register deviceNo to G
                    settingsG.put("deviceKind", 2);
                    // After reset, G and settings point to this same settingsG object, so those
                    // names see the new deviceNo too.
                    settingsG.put("deviceNo", currentCam.getInt("deviceNo"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves cameraSettingsD, F, U, settingsB and settingsD null, and keeps currentCamera,
     * selectedCamera, cameraSettingsC, cameraIndex and selectedIndex. Fresh objects replace the
     * rest, so references that callers held to the old objects are no longer shared with this
     * instance.
     */
    @Deprecated
    @SuppressLint("UseSparseArrays")
    public void reset() {
        cameraSettingsD = null;

        cameraSettingsE = new JSONObject();
        cameraSettingsF = null;
        cameraSettingsG = new JSONObject();
        cameraSettingsH = new JSONObject();
        cameraSettingsI = new JSONObject();
        cameraSettingsJ = new JSONObject();
        cameraSettingsK = new JSONObject();
        cameraSettingsL = new JSONObject();
        cameraSettingsM = new JSONObject();
        cameraSettingsN = new JSONObject();
        cameraSettingsO = new JSONObject();
        cameraSettingsP = new JSONObject();
        cameraSettingsQ = new JSONObject();
        cameraSettingsR = new JSONObject();
        cameraSettingsS = new JSONObject();
        cameraSettingsT = new JSONObject();
        cameraSettingsU = null;
        cameraSettingsV = new JSONObject();
        cameraSettingsW = new JSONObject();
        cameraSettingsX = new JSONObject();
        cameraSettingsY = new JSONObject();
        cameraSettingsZ = new JSONObject();

        settingsA = new JSONObject();

        settingsB = null;

        settingsC = new JSONObject();

        settingsD = null;

        settingsE = new JSONObject();
        settingsF = new JSONObject();
        settingsG = new JSONObject();
        settingsH = new JSONObject();
        settingsI = new JSONObject();
        properties = new Properties();

        cameraListParams = new JSONObject();
        // Chained assignment gives both names the same new object.
        liveStartRequest = liveStartParams = new JSONObject();
        liveStopRequest = stopLiveParams = new JSONObject();
        volumeGetRequest = new JSONObject();
        volumeSetting = new JSONObject();
        talkStartRequest = new JSONObject();
        talkStopRequest = new JSONObject();
        movieStartRequest = new JSONObject();
        movieStopRequest = new JSONObject();
        downloadRequest = new JSONObject();
        deleteRequest = new JSONObject();
        outdoorSettingsGetRequest = new JSONObject();
        outdoorSettings = new JSONObject();
        melodyStartRequest = melodyRequest = new JSONObject();
        melodyStopRequest = new JSONObject();
        melodyState = new JSONObject();
        sensorLogRequest = new JSONObject();
        commonSettingsGetParams = new JSONObject();
        commonSettings = new JSONObject();
        commonSettingsRequest = new JSONObject();
        babyMonitorSettingsGetRequest = new JSONObject();
        babyMonitorSettings = new JSONObject();
        recordListParams = dateListRequest = dateListParams = recordDateListParams = listRequest = recordingListRequest = refreshRequest = new JSONObject();
        atDateRequest = recordListAtDateParams = selectRequest = new JSONObject();
        dateDeleteRequest = recordDateDeleteParams = deleteDateParams = new JSONObject();
        deleteParams = new JSONObject();
        playParams = new JSONObject();
        playControlParams = new JSONObject();
        playRequest = new JSONObject();
        controlRequest = new JSONObject();
        recordParams = recordInfo = new JSONObject();
        individualSettings = new JSONObject();
        detailSettings = new JSONObject();
        cameraInfo = new JSONObject();
        detailCameraInfo = new JSONObject();
        indoorRequest = new JSONObject();
        indoorCameraSettings = new JSONObject();
        outdoorCameraSettings = new JSONObject();
        upsideDown = new JSONObject();
        deviceInfo = b = new JSONObject();
        status = new JSONObject();
        // Must come after settingsG is renewed: the three names then share one object, and each
        // reset re-links them to the fresh one.
        G = settingsG;
        settings = G;
        requestProperties = new Properties();

        try {
            // cameraSettingsZ starts every reset holding lullabyNo -1.
            cameraSettingsZ.put("lullabyNo", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the bitrate only when the selected entry already has the key and never adds it. The
     * write lands in the sectionC entry.
     */
    @Deprecated
    public void setBitrate(int bitrate) {
        if (currentCamera != null && currentCamera.has("bitrate")) {
            try {
                currentCamera.put("bitrate", bitrate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no camera is selected, when the entry has no bitrate key, or when getInt
     * cannot read the value as an int.
     */
    @Deprecated
    public int getBitrate() {
        if (currentCamera != null && currentCamera.has("bitrate")) {
            try {
                return currentCamera.getInt("bitrate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /** setCameraByDeviceNo under the names the camera screens use. */
    public void setDeviceNo(int deviceNo) { setCameraByDeviceNo(deviceNo); }
    public void selectDevice(int deviceNo) { setCameraByDeviceNo(deviceNo); }

    /** The selected camera's bitrate (getBitrate). */
    public int getSelectedBitrate() { return getBitrate(); }
}
