/*
 * Startup step that handles a launch from a notification; if the app was not started that way, it
 * hands over to GoogleMapSequence. Otherwise it ends the startup chain: it clears the stored
 * notification start-up data, finishes startup if no base is usable, and selects the base and
 * camera taken from the active hub settings. The notification action then decides the screen: the
 * top container for recording-list, live and lullaby actions, or the mode control screen for a
 * mode change.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence;

import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityBaseInfoUtility;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.NotificationSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.app.FeatureMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSequence extends Sequence {

    public PushSequence(HdcamerasHomeActivity activity) {
        super(activity);
        CameraLogger.logTrace("StartUpPushSequence constructor.");
    }

    @Override
    public Sequence run() {
        CameraLogger.logTrace("run.");
        NotificationSettings notificationSettings = settings.getActiveHub();
        // The action is read before clearNotifyStartUpData runs and drives the switch at the end;
        // an action matching no case shows no screen.
        String action = settings.getLastError();
        if (!settings.isBootFromNotifyAction()) {
            // Do next phase
            state = Transition.NEXT_SEQUENCE;
            return new GoogleMapSequence(getActivity());
        }
        state = Transition.TERMINATED;
        settings.clearNotifyStartUpData();
        // Count the bases that are connected and not updating firmware
        SparseArray<SecuritySettings.BaseInfoTable.BaseInfoEntry> baseInfoList = SecurityBaseInfoUtility.getAllSecurityBaseInfo(getActivity().getContentResolver());
        // A base counts as unusable when it has a firmware update status or is not connected. For
        // example, three stored bases with one updating and one disconnected leave availableCount
        // at 1, so startup continues. A null list gives 0 and ends startup.
        int baseCount = baseInfoList == null ? 0 : baseInfoList.size();
        int availableCount = baseCount;
        for(int i = 0; i < baseCount; i++){
            SecuritySettings.BaseInfoTable.BaseInfoEntry baseInfo = baseInfoList.valueAt(i);
            if( null != FirmwareUpdateManager.getInstance().getStatus(baseInfo.vianaId) || !networkClient.isBaseConnected(baseInfo.vianaId)){
                availableCount--;
            }
        }

        if(availableCount == 0){
            CameraLogger.logTrace("Sequence finish.");
            getActivity().finishStartUp();
            return null;
        }

        // getLevel supplies the base number, and getTimeout below supplies the camera number.
        settings.setBaseNumber(notificationSettings.getLevel());
        String mBno = settings.getBaseNumberString(notificationSettings.getLevel());

        int targetCameraNo = notificationSettings.getTimeout();
        // -1 means no camera was given, so the first entry of the base's cameraArray is used, with
        // cameraNo 0 when that entry lacks it. An empty array or a JSON error leaves -1, which is
        // stored as it is.
        if (targetCameraNo == -1) {
            try {
                JSONObject cameraInformation = settings.readCameraInformationJson(mBno);
                JSONArray cameraArray = cameraInformation.getJSONArray("cameraArray");
                if(cameraArray.length() != 0) {
                    JSONObject camera = cameraArray.getJSONObject(0);
                    targetCameraNo = camera.optInt("cameraNo",0);
                }
            } catch (JSONException e) {
                CameraLogger.logTrace("JSONException.");
            }
        }
        settings.setCameraNumber(targetCameraNo);

        switch (action) {
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_REC_LIST_INTENT_ACTION":
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LIVE_INTENT_ACTION":
                getActivity().showContainer(HdcamerasHomeActivity.ContainerType.TOP);
                break;
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION":
                CameraLogger.logTrace("PSH002 NOTIFY_HDCAMERAS_LULLABY_SETTING_INTENT_ACTION");
                getActivity().showContainer(HdcamerasHomeActivity.ContainerType.TOP);
                break;
            case "com.zennolor.jp.apcpbdhdcam.security.notification.NOTIFY_HDCAMERAS_MODE_CHANGE_INTENT_ACTION":
                StatusHolder holder = new StatusHolder(new FeatureMapProvider());
                holder.load();

                // When the status holder reports PROCESSING, request 30302 is sent for the
                // selected camera before the mode control screen is shown; a JSON error skips only
                // that request.
                if (holder.getState() == StatusHolder.State.PROCESSING) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("cameraNo", settings.getSelectedCameraNumber());

                        ViewManager.getInstance().createRequest(30302, data);
                    } catch (JSONException e) {
                        CameraLogger.logTrace("JSONException.");
                    }
                }
                settings.setInUseBaseNo(notificationSettings.getLevel());
                ViewManager.getInstance().setView(ScreenId.HDCAMERAS_MODE_CONTROL);
                break;
        }
        CameraLogger.logTrace("Sequence finish.");
        return null;
    }
}
