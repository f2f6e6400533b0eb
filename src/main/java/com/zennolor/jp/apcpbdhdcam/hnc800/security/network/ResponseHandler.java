/*
 * Callback that receives a request, its request and response codes, JSON data and a UI event.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.network;

import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import org.json.JSONObject;

public interface ResponseHandler {
  void onResponse(int request, int requestCode, int responseCode, JSONObject data, UiEvent event);
}
