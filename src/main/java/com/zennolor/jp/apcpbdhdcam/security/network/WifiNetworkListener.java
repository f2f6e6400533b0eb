/*
 * Callbacks a Wi-Fi setup screen implements to follow the connection process: the connection step
 * and its result, device information being received, updated or removed, Wi-Fi events and status
 * updates, password outcomes, Wi-Fi scan results and stored configurations, and Bluetooth LE scan
 * results, on top of the HTTP reply callback inherited from NetworkListener.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;

import java.util.List;

public interface WifiNetworkListener extends NetworkListener {

    void onConnectStep(int step);
    void onConnectResult(int result, String password, boolean login);
    void onDeviceInfoReceived(SecurityResult securityResult);
    void onWifiEventReceived (HttpRequest httpRequest);
    void onWifiStatusReceived(WebSocketData webSocketData);
    void onPasswordResult(boolean isSuccess, String value);
    void onDeviceInfoUpdated(SecurityResult securityResult);
    void onWifiEventUpdated(HttpRequest httpRequest);
    void onScanResults(List<ScanResult> results);
    void onConfigList(List<WifiConfiguration> list);
    void onDeviceInfoRemoved(SecurityResult result);
    void onBleScanResultsReceived(List<android.bluetooth.le.ScanResult> list);
}
