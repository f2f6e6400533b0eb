/*
 * Callback contract for a Wi-Fi connection flow: start, step, progress and step-done notices,
 * loaded settings, scan results, saved configurations and error codes. Because it extends
 * ResponseHandler, implementors also receive request responses.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;

import java.util.List;

public interface WifiListener extends ResponseHandler {

  void onConnectStart();

  void onConnectStep(int message);

  void onConnectProgress(int progress, int max);

  void onSettingsLoaded(HttpRequest hashKey);

  void onScanResults(List<ScanResult> results);

  void onStepDone(int message);

  void onConfigList(List<WifiConfiguration> list);

  void onErrorCode(int code);

}
