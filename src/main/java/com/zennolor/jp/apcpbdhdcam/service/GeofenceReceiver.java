/*
 * Handles Play services geofencing broadcasts. For each triggering geofence it splits the request
 * id, measures the distance to the stored area centre, records enter or exit in CameraSettings and
 * writes an upload log entry. After that loop, if the network is connected, it sends each alias
 * from getGeofenceNotifyTargetList2 as a named request and removes it from the list. If the
 * network is down, it only asks NetworkController to connect, and the list stays for a later
 * broadcast.
 */
package com.zennolor.jp.apcpbdhdcam.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkMonitor;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceReceiver extends BroadcastReceiver {
    private static String[] rangeLabels = {"", "+100m", "+200m"};
    private static String[] rangeLabelsAlt = {"", "+100m", "+200m"};
    private static String[] rangeLabelsBackup = {"", "+100m", "+200m"};
    private GeofencingClient geofencingClient;

    /**
     * The alias is mapped to an index through getBaseVianaId, which picks the stored centre.
     * distanceBetween writes the distance in metres into results[0], with bearings in the other
     * slots, hence the array of three. The value is measured from the centre, not from the edge of
     * the range.
     */
    public static float distanceToArea(String alias, Location loc) {
        CameraSettings cameraSettings = CameraSettings.getInstance();
        float[] results = new float[3];
        int code = cameraSettings.getBaseVianaId(alias);
        Location.distanceBetween(cameraSettings.getGeofenceLatitudeFor(code),cameraSettings.getGeofenceLongitudeFor(code), loc.getLatitude(), loc.getLongitude(), results);
        return results[0];
    }

    @SuppressLint("WrongConstant")
    private void sendGeofenceEvent(Context context, String vianaID, String state, String location, String latlon){
        // Does nothing.
    }

    /**
     * If the app is not on top or the screen receiver is not idle, suspend cause 3 is set on the
     * suspend state when one exists. The body is
     * {"inArea":n,"areaPosition":{"latitude":"..","longitude":".."},"range":r}, with the
     * coordinates as strings and the range as an integer. A JSONException is logged, and no
     * request is created.
     */
    private void sendGeofenceNotice(String alias, int inArea){
        try {
            CameraSettings cameraSettings = CameraSettings.getInstance();
            if(!cameraSettings.isTopActivityInApp(false) || !ViewManager.getInstance().isScreenReceiverIdle()){
                if(ViewManager.getInstance().getSuspendState() != null){
                    ViewManager.getInstance().getSuspendState().setSuspendCause(3);
                }
            }
            CameraLogger.logInfo("[Geofence] send GeofenceNotice");
            int code = cameraSettings.getBaseVianaId(alias);
            double lat = cameraSettings.getGeofenceLatitudeFor(code);
            double lon = cameraSettings.getGeofenceLongitudeFor(code);
            int rad =  cameraSettings.getGeofenceRangeFor(code);
            CameraLogger.logInfo("[Geofence] VianaId: " + alias + "(" + code + ")");
            CameraLogger.logInfo("[Geofence] latitude: " + lat + " / longitude :" + lon + " / radius :" + rad + " / inArea: " + inArea);
            JSONObject rootObj = new JSONObject();
            rootObj.put("inArea", inArea);
            JSONObject posObj = new JSONObject();
            posObj.put("latitude",  String.valueOf(lat));
            posObj.put("longitude",  String.valueOf(lon));
            rootObj.put("areaPosition", posObj);
            rootObj.put("range",  rad);
            ViewManager.getInstance().createNamedRequest(alias, 30005, rootObj);
        } catch (JSONException e){
            CameraLogger.logErrorTrace(e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CameraLogger.logInfo("[Geofence] onReceive");
        // A null intent ends handling before any state is touched.
        if(intent == null){
            CameraLogger.logTrace("[Geofence] intent is null.");
            return;
        }
        if(geofencingClient == null){
            geofencingClient = LocationServices.getGeofencingClient(context);
        }
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Read once; every geofence in this event shares the same transition type.
        int transitionType = geofencingEvent.getGeofenceTransition();

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // A null list ends handling before the notification step, so queued notices are not sent
        // on this broadcast.
        if(triggeringGeofences == null){
            CameraLogger.logErrorTrace("[Geofence] not triggering event.");
            return;
        }
        for(int i = 0; i < triggeringGeofences.size(); i++ ) {
            String leader = "";
            // Example: the request id "ABC_1" gives code "ABC" and leader "1"; an id with no
            // underscore leaves leader empty. The leader is passed as the last argument of
            // sendGeofenceEvent.
            String[] vianaId = triggeringGeofences.get(i).getRequestId().split("_");
            String code = vianaId[0];
            if (vianaId.length > 1) {
                leader = vianaId[1];
            }
            Location location = geofencingEvent.getTriggeringLocation();
            CameraLogger.logInfo("[Geofence] notify geofence request id:" + triggeringGeofences.get(i).getRequestId());
            CameraLogger.logInfo("[Geofence] notify geofence event from:" + code);
            CameraLogger.logInfo("[Geofence] Location:" + location.getLatitude() + " , " + location.getLongitude());
            int index = CameraSettings.getInstance().getBaseVianaId(code);
            // A range of 100 gives "Small", 200 gives "Medium" and any other value gives "Large";
            // the label is used only in the upload log.
            int backupType = CameraSettings.getInstance().getGeofenceRangeFor(index);
            String recordingModes = "Large";

            if (backupType == 100) {
                recordingModes = "Small";
            } else if (backupType == 200) {
                recordingModes = "Medium";
            }

            float distance;
            switch (transitionType) {

                case Geofence.GEOFENCE_TRANSITION_ENTER:
                    distance = distanceToArea(code, location);
                    CameraLogger.logInfo("[Geofence] Event Enter." + "(" + distance + "m)");
                    sendGeofenceEvent(context, code, "Enter",
                            "lat:" + location.getLatitude() + "/long:" + location.getLongitude(), leader);
                    // Stores 1 on enter and 0 on exit for this code.
                    CameraSettings.getInstance().putGeofenceInfo(code, 1);
                    LogUploadHelper.instance().logGeofenceEvent(recordingModes, "Enter", distance, location.getAccuracy());
                    break;
                case Geofence.GEOFENCE_TRANSITION_EXIT:
                    distance = distanceToArea(code, location);
                    CameraLogger.logInfo("[Geofence] Event Exit." + " (" + distance + "m)");
                    sendGeofenceEvent(context, code, "Exit",
                            "lat:" + location.getLatitude() + "/long:" + location.getLongitude(), leader);
                    CameraSettings.getInstance().putGeofenceInfo(code, 0);
                    LogUploadHelper.instance().logGeofenceEvent(recordingModes, "Exit", distance, location.getAccuracy());
                    break;
                // Any other transition is only logged; it records no state and writes no upload
                // log.
                default:
                    CameraLogger.logErrorTrace("[Geofence] undefined event.");
                    break;
            }
        }
        // Each alias is sent with its stored event type as inArea and then removed, so the same
        // alias is not sent again by a later broadcast.
        if(NetworkMonitor.getInstance().isConnected()){
            List<String> geofenceEventList = CameraSettings.getInstance().getGeofenceNotifyTargetList2();
            if(!geofenceEventList.isEmpty()) {
                for (String alias : geofenceEventList) {
                    sendGeofenceNotice(alias, CameraSettings.getInstance().getGeofenceEventType(alias));
                    CameraSettings.getInstance().removeGeofenceEvent(alias);
                }
            }
        } else {
            // Offline, only a connection is requested; the queued aliases stay for a later
            // broadcast to send.
            NetworkController.getInstance().connect(NetworkController.ConnectMode.CONNECT_ONLY);
        }
    }
}
