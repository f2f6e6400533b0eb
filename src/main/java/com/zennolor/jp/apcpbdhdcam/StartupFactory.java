/*
 * Wires one connection handler into the model, view and device layers, then settles whether the
 * app is in its first-run state, based on stored base info and HD camera registration. It then
 * either wipes stored base and device data or checks repository indices, and raises
 * UiEvent.INITIAL unless that check returns early. startSystem launches an activity only when none
 * exists, and the two status getters pass ViewManager values through.
 */
package com.zennolor.jp.apcpbdhdcam;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.CallInterface;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.view.activity.StartActivity;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

/**
 * システムを起動する
 */
public class StartupFactory {

    /**
     * システム初期化
     */
    public static void initialize() {
        ModelInterface modelInterface = ModelInterface.getInstance();
        CallInterface callInterface = modelInterface.getCallInterface();
        ViewManager viewManager = ViewManager.getInstance();
        DeviceRepository deviceRepository = DeviceRepository.getInstance();
        HdCameraManager hdCameraManager = HdCameraManager.getInstance();

        // デフォルトのハンドラ登録
        ConnectionEventHandler connectionHandler = ConnectionEventHandler.getInstance();
        // The same ConnectionEventHandler singleton is given to the view manager, call events,
        // other model events and the device repository, so all four report to one handler.
        viewManager.setConnectionHandler(connectionHandler);
        callInterface.addCallEventListener(connectionHandler);
        modelInterface.addOtherEventListener(connectionHandler);
        deviceRepository.setUiListener(connectionHandler);
        modelInterface.createOwnMacAddress();

        // 初回状態の判定
        if (!modelInterface.isInitial()) {
            // 撮像装置設定済みかどうか
            if ((modelInterface.getBaseInfoCount(true) == 0 && !hdCameraManager.hasHdcamRegistered())) {
                modelInterface.setInitial(true);
            } else if (modelInterface.getBaseInfoCount(true) > 0
                    && deviceRepository.getSelectedBaseNumber() == 0) {
                deviceRepository.selectFirstBase();
            }

        } else {
            // The flag says initial, but a base or an HD camera is now present, so the flag is
            // cleared.
            if (modelInterface.getBaseInfoCount(true) > 0 || hdCameraManager.hasHdcamRegistered()) {
                modelInterface.setInitial(false);
            }
        }

        // 現在の画面状態から初回の画面を出すか決める
        if (modelInterface.isInitial() && viewManager.getScreenState() != ScreenId.BASE_SEARCH) {
            modelInterface.clearAllBaseInfo();
            deviceRepository.clearAllData();

        } else {
            // 初回の画面を出すか判定するため取得
            int baseUnitIndex = deviceRepository.getBaseUnitIndex();
            int initialSettingState = deviceRepository.getInitialSettingState();

            // The method returns without an event unless baseUnitIndex is 1 or 2 or
            // initialSettingState is 1. For example, index 3 with state 0 returns early, and index
            // 2 reaches the INITIAL event.
            if (1 != baseUnitIndex && 1 != initialSettingState && 2 != baseUnitIndex) {
                return;
            }
        }
        connectionHandler.onEventHandled(UiEvent.INITIAL);
    }

    /**
     * システム処理を開始する
     */
    public static void startSystem(Context context, Intent intent) {
        // When an activity already exists nothing happens, so repeated calls do not stack screens.
        if (!ViewManager.getInstance().hasActivity()) {
            Class<?> classObject = ViewManager.getInstance().getCurrentActivityClass();
            if (classObject == null) {
                classObject = StartActivity.class;
            }

            Log.d("Factory", "startSystem:" + String.valueOf(classObject.getClass()));
            // The caller's intent is reused, so its extras go to the chosen activity. setFlags
            // replaces any flags it already had.
            intent.setClass(context, classObject);
            // Android requires NEW_TASK when the context is not an Activity, such as a service or
            // receiver.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 画面が一時停止しているかを取得する
     */
    public static boolean isActivityPaused() {
        return ViewManager.getInstance().isActive2();
    }

    /**
     * Delegates to ViewManager.isResumed and returns its value unchanged.
     */
    public static boolean isActivityStopped() {
        return ViewManager.getInstance().isResumed();
    }
}
