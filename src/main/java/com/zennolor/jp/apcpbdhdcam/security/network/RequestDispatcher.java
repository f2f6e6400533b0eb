/*
 * Builds and sends WebSocket requests and interprets the responses for the rest of the app. An
 * outgoing request is validated, given a default device id and checked against the resource lock
 * if asked. It is then wrapped in a JSON envelope, logged through LogUploadHelper and passed to
 * NetworkController. analyzeResponse logs each response and decides whether the caller should go
 * on handling it. checkGeofences compares a location with each camera's geofence and queues a
 * 30005 notice per camera.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.location.Location;
import android.text.TextUtils;

import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceLockController;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketData;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.LogUploadHelper;
import com.zennolor.jp.apcpbdhdcam.service.GeofenceReceiver;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDispatcher {

    private static RequestDispatcher instance = new RequestDispatcher();
    /**
     * Read once when the class is loaded and used only as a label in log lines.
     */
    private static String deviceLabel = CameraSettings.getInstance()
            .getAppVersionName();

	private RequestDispatcher() {

	}

	public static RequestDispatcher getInstance() {
		return instance;
	}

	/**
	 * Request websocket.
	 */
	private void requestWebSocket(WebSocketData request,
			boolean isCheckResourceControl) {
		CameraLogger.logInfo(String
				.format("%s[%s] requestWebSocket RequestCode:%s isCheckResourceControl:%s",
						"[HdcamerasI/F] ", deviceLabel, request.getRequestCode(),
						String.valueOf(isCheckResourceControl)));
		NetworkController networkController = NetworkController.getInstance();
		try {
			// Validation runs first, so an invalid request is never locked, wrapped or sent.
			checkRequest(request);
			// An empty device id is filled with the currently selected base's id before the lock
			// check and the envelope use it.
			if (TextUtils.isEmpty(request.getDeviceId())) {
				request.setDeviceId(CameraSettings.getInstance().getBaseVianaId());
			}
			if (isCheckResourceControl) {
				// A true result from requestLock means the request must not go out; ViewManager is
				// told to abort it for that device and code.
				if (ResourceLockController.getInstance().requestLock(request)) {
					CameraLogger.logTrace("abort websocket request. vianaId:"
							+ request.getDeviceId() + " requestCode:" + request.getRequestCode());
					ViewManager.getInstance().abortRequest(request.getDeviceId(),
							request.getRequestCode());
					return;
				}
			}
			fillRequestJson(request);
			resetFlagForCode(request);
			// When the WebSocket is not ready the method returns here, after the request JSON has
			// already been replaced by the envelope.
			if (!networkController.isWebSocketReady()) {
				CameraLogger.logWarn("[HdcamerasI/F] BS not connected.");
				return;
			}
			CameraLogger.logTrace("[HdcamerasI/F] Send JSON Data:"
					+ request.getRequestJson().toString());
			dispatchToUtil(request);
			networkController.sendWebSocketRequest(request);
		} catch (IllegalArgumentException e) {
			CameraLogger.logError("[HdcamerasI/F] Invalid request data.", e);
			// Both validation and JSON errors end in resetNetworkWithRequest with 2 for this
			// request.
			networkController.resetNetworkWithRequest(2, request);
		} catch (JSONException e) {
			CameraLogger.logError("[HdcamerasI/F] JSON parse error.", e);
			networkController.resetNetworkWithRequest(2, request);
		}
	}

	private void sendGeofenceNotice(String vianaId, int inArea) {

		try {
			CameraSettings cameraSettings = CameraSettings.getInstance();
			CameraLogger.logTrace("[Geofence] send GeofenceNotice");
			// Location and range come from the base station's geofence settings, identified
			// through vianaId.
			int baseStationId = cameraSettings.getBaseVianaId(vianaId);
			double latitude = cameraSettings.getGeofenceLatitudeFor(baseStationId);
			double longitude = cameraSettings.getGeofenceLongitudeFor(baseStationId);
			int radius = cameraSettings.getGeofenceRangeFor(baseStationId);
			CameraLogger.logTrace("[Geofence] VianaId: " + vianaId + "(" + baseStationId + ")");
			CameraLogger.logTrace("[Geofence] latitude: " + latitude + " / longitude :"
					+ longitude + " / radius :" + radius + " / inArea: " + inArea);
			JSONObject data = new JSONObject();
			data.put("inArea", inArea);
			JSONObject areaPosition = new JSONObject();
			// Latitude and longitude are sent as strings, the range as a number.
			areaPosition.put("latitude", String.valueOf(latitude));
			areaPosition.put("longitude", String.valueOf(longitude));
			data.put("areaPosition", areaPosition);
			data.put("range", radius);
			ViewManager.getInstance().createNamedRequest(vianaId, 30005, data);
		} catch (JSONException e) {
			CameraLogger.logErrorTrace(e.getMessage());
		}
	}

	/**
	 * Check the request data. If some data are invalid to send, IllegalArgumentException is thrown.
	 */
	private void checkRequest(WebSocketData request) {
		// A request code of 0 or a data kind other than 0 or 1 throws IllegalArgumentException,
		// which requestWebSocket catches.
		if (request.getRequestCode() == 0) {
			throw new IllegalArgumentException("RequestCode error. (RequestCode:"
					+ request.getRequestCode() + ")");
		}
		if (request.getDataKind() != 0
				&& request.getDataKind() != 1) {
			throw new IllegalArgumentException("DataKind error. (DataKind:"
					+ request.getDataKind() + ")");
		}
	}

	/**
	 * Replaces the request's JSON with an envelope holding the original under "data". It must run
	 * once per send, because a second call would nest the envelope again. Example: seqNo 5, data
	 * kind 0, code 30301, data {"cameraNo":1}, not in house gives
	 * {"seqNo":5,"request":30301,"inHouse":0,"data":{"cameraNo":1}}.
	 */
	private WebSocketData fillRequestJson(WebSocketData request) throws JSONException {
		JSONObject json = new JSONObject();
		// A sequence number of -1 is replaced by the current WebSocket state value from
		// NetworkController.
		if (request.getSequenceNo() == -1) {
			request.setSequenceNo(NetworkController.getInstance().getWebSocketState());
		}
		// 設定された値をセット
		json.put("seqNo", request.getSequenceNo());
		// Data kind 0 puts the code under "request"; kind 1, the only other value checkRequest
		// allows, puts it under "notify".
		if (request.getDataKind() == 0) {
			json.put("request", request.getRequestCode());
		}
		else {
			json.put("notify", request.getRequestCode());
		}
		int baseVianaId = CameraSettings.getInstance().getBaseVianaId(request.getDeviceId());
		if (NetworkController.getInstance().isInHouse(baseVianaId)) {
			json.put("inHouse", 1);
		}
		else {
			json.put("inHouse", 0);
		}
		// Code 30201 gets a send count of 2 and code 30005 gets 1; other codes keep the count they
		// already have.
		if (request.getRequestCode() == 30201) {
			request.setSendCount(2);
		}
		if (request.getRequestCode() == 30005) {
			request.setSendCount(1);
		}
		// リクエストに対するデータをセット
		if (request.getRequestJson() != null) {
			json.put("data", request.getRequestJson());
		}
		request.setRequestJson(json);
		return request;
	}

	private void resetFlagForCode(WebSocketData request) {
		NetworkController networkController = NetworkController.getInstance();
		// Only codes 30003 and 30102 clear NetworkController's reset flag; other codes leave it
		// unchanged.
		switch (request.getRequestCode()) {
		case 30003:
		case 30102:
			networkController.setResetFlag(false);
			break;
		default:
			break;
		}
	}

	/**
	 * リクエストごとに必要な処理を処理する。
	 */
	private void dispatchToUtil(WebSocketData request) {
		JSONObject data;
		int cameraNo;
		int connectionType;
		switch (request.getRequestCode()) {
		case 30102:
			LogUploadHelper.logEndRemoteConnectRequest(request.getDeviceId());
			break;

		case 30103:
			LogUploadHelper.logRemoteConnectLoginRequest(request.getDeviceId());
			break;

		case 30101:
			// Reads from the envelope's "data" entry, so this method must run after
			// fillRequestJson; optInt yields 0 when the key is missing.
			data = (JSONObject) request.getRequestJson().opt("data");
			if (data != null) {
				connectionType = data.optInt("connectionType");
				LogUploadHelper.logStartRemoteConnectRequest(request.getDeviceId(), connectionType);
			}
			break;

		case 30301:
			data = (JSONObject) request.getRequestJson().opt("data");
			if (data != null) {
				cameraNo = data.optInt("cameraNo");
				LogUploadHelper.logStartLiveStreamRequest(request.getDeviceId(), cameraNo);
			}
			break;

		default:
			break;
		}
	}

	private void handleResponseData(WebSocketData response) {
		int result;
		switch (response.getRequestCode()) {
		case 30301:
			if (response.getResponseData() != null) {
				int camId = response.getResponseData().optInt("cameraNo");
				// The result comes from the top-level JSON and defaults to -1, while the camera
				// number comes from the response data.
				int res = response.getRequestJson().optInt("result", -1);
				LogUploadHelper.logStartLiveStreamResponse(response.getDeviceId(), camId, res);
			}
			break;

		case 30103:
			result = (int) response.getRequestJson().optInt("result", -1);
			LogUploadHelper.logRemoteConnectLoginResponse(response.getDeviceId(), result);
			break;

		case 30101:
			JSONObject data = (JSONObject) response.getRequestJson().opt("data");
			if (data != null) {
				int connectionType = data.optInt("connectionType");
				result = (int) response.getRequestJson().optInt("result", -1);
				LogUploadHelper.logStartRemoteConnectResponse(response.getDeviceId(), connectionType, result);
			}
			break;

		case 30201:
			// The whole 30201 reply is written to the upload log only while the app is in the
			// foreground.
			if (CameraSettings.getInstance().isAppForeground()) {
				JSONObject json = response.getRequestJson();
				LogUploadHelper.getInstance().writeLog("JSON_DATA = " + json);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 緯度・経度をもとに登録カメラのGeofenceチェックを行う
	 */
	public void checkGeofences(Location location) {
		CameraSettings cameraSettings = CameraSettings.getInstance();

		for (BaseInformation baseInfo : cameraSettings.getAccessPointList()) {
			if (cameraSettings.isBaseStationOnly(baseInfo.getBaseVianaId())) {
				if (cameraSettings.isGeofenceEnabledFor(baseInfo.getDeviceKind())) {
					CameraInfo[] camerasInfo = cameraSettings.getCameraArray(baseInfo
							.getBaseVianaId());
					if (camerasInfo != null) {
						for (CameraInfo cameraInfo : camerasInfo) {
							double cameraLatitude = cameraInfo.getGeoFenceLatitude();
							double cameraLongitude = cameraInfo.getGeoFenceLongitude();
							// Each camera's range is widened by 100 before comparison; with a
							// range of 400 the limit is 500.
							float cameraRadius = cameraInfo.getGeoFenceRange()+100;
							CameraLogger.logTrace("[Geofence] latitude : " + cameraLatitude
									+ " / longitude : " + cameraLongitude);
							// Cameras whose latitude or longitude equals 999 are skipped and send
							// no notice.
							if (cameraLatitude != 999 && cameraLongitude != 999) {
								String vianaId = baseInfo.getBaseVianaId();
								// Distance is measured for the base's vianaId, so every camera of
								// one base uses the same distance with its own radius.
								float distanceToArea = GeofenceReceiver
										.distanceToArea(vianaId, location);

								if(cameraSettings.getRegion() == AREA_CODE.USA.getCode()){
									// In the USA region the widened range is divided by 1.0936;
									// 500 becomes about 457.2.
									cameraRadius=(float) (cameraRadius/1.0936);
								}

								CameraLogger.logTrace("[Geofence] distance : " + distanceToArea
										+ " range : " + cameraRadius);
								// A distance equal to the radius counts as inside (1). Each
								// qualifying camera sends its own notice, so a base with several
								// cameras may send several notices.
								if (distanceToArea > cameraRadius) {
									sendGeofenceNotice(vianaId, 0);
								}
								else {
									sendGeofenceNotice(vianaId, 1);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Request websocket with the resource control check. If the check does not pass, the request is aborted.
	 */
	public void requestWebSocketChecked(WebSocketData request) {
		requestWebSocket(request, true);
	}

	/**
	 * Request websocket. The request was unchecked for resource control. This pass request directly.
	 */
	public void requestWebSocketUnchecked(WebSocketData request) {
		requestWebSocket(request, false);
	}

	/**
	 * Analyzes a websocket response.
	 */
	public boolean analyzeResponse(WebSocketMessage response) {
		// Every response is logged first, whatever is decided below; the argument must be a
		// WebSocketData at run time or the cast throws.
		handleResponseData((WebSocketData) response);
		// Codes 30101 and 30412 are always passed on to the caller, even when the base is not
		// connected.
		if (response.getRequestCode() == 30101
				|| response.getRequestCode() == 30412) {
			CameraLogger.logTrace("[analyzeResponse] Request:" + response.getRequestCode());
			return true;
		}
		else if (response.getDataKind() == 2) {
			// For data kind 2, a response that the resource lock controller consumes is not
			// processed further.
			if (ResourceLockController.getInstance().handleResponse(response)) {
				CameraLogger.logTrace("[analyzeResponse] HdcamerasResourceControl#checkResponse is true.");
				return false;
			}
		}
		if (NetworkController.getInstance().isBaseStationConnected(response.getDeviceId())) {
			return true;
		}
		else {
			// For a base that is not connected, a 30201 reply only shows a popup and is not
			// processed further.
			if (response.getRequestCode() == 30201) {
				ViewManager.getInstance().showPopupMessage(response.getDeviceId());
				return false;
			}
			CameraLogger.logTrace("[analyzeResponse] Base Station is not connected.");
			// For a base that is not connected, only a failed response of data kind 0 is still
			// passed on, so the caller can see the error.
			if (response.getDataKind() == 0
					&& response.getWebsocketResult() != 0) {
				CameraLogger.logTrace("[analyzeResponse] ResultCode:"
						+ response.getWebsocketResult());
				return true;
			}
			return false;
		}
	}

    public void removeCameraState(String id){
	    // Clears the resource-lock state kept for this id.
	    ResourceLockController.getInstance().resetVianaState(id);
    }
}
