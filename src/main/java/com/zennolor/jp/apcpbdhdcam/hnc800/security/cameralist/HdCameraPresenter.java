/*
 * Translates HD camera UI events and timer ticks into numbered camera requests, and routes each
 * reply back to the view and the shared session and preference singletons. Outgoing requests go
 * through sendCommand (JSON body) or sendPropertiesRequest (Properties body) on the shared
 * HdcamRequestManager. Every reply enters onHncRequest, where handleSettingsResponse first screens
 * the result code and may stop it, and a switch on the request code then stores data, starts
 * timers or notifies the view. Recording list and delete flows take several steps: a request, then
 * a result query that is fired from the reply or a timer. Each result-stage reply is dropped while
 * the client's retry flag is set by a cancel event.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.cameralist;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.RequestBuilder;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamDeregistrationSelectActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamRecordingDateListActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamRecordingListActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.HNC800HdcamRecordingPlayActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam.smartrecording.HNC800SmartRecordingConfigureTriggerActivity;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.camera.ScreenResult;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdCameraPresenter extends AbstractSecurityPresenter
{

    /**
     * Singleton builder; here it only supplies the stream-info body sent with code 10100 when live
     * view starts.
     */
    private RequestBuilder cameraRequestBuilder = RequestBuilder.getInstance();

    /**
     * Shared request client used by every send helper; its retry flag also decides whether list
     * and delete replies are acted on or dropped.
     */
    private HdcamRequestManager networkClient = HdcamRequestManager.getInstance();

	/**
	 * Session singleton holding the parameter objects sent with list, delete and playback
	 * requests, plus statusData, which status replies merge their fields into.
	 */
	private AppSession cameraDataHolder = AppSession.getInstance();

    /**
     * Preference singleton caching reply data such as the recording date list, the file list,
     * voice and profile results, and the voice and talk flags.
     */
    private AppPreferences recordingDataStore = AppPreferences.getInstance();
	
	/**
	 * Set by requestDeleteAllDates and requestDeleteAllRecordings, set from the screen state by
	 * requestDeleteSelectedDates, and cleared by requestDeleteSelectedRecordings or by the 10114
	 * reply. While true, a 10114 reply drops the cached lists and reloads the date list, and a
	 * 10121 reply goes straight to the date list.
	 */
	private boolean deleteListPending = false;

    /**
     * Recomputed by handleErrorResponse for each reply that reaches result parsing; when true,
     * results 721 to 725 cancel the camera lock before showing their dialog.
     */
    private boolean lockPending = false;
	
	/**
	 * Counts start attempts for live view and playback. It is incremented before each 10100 or
	 * 10103 send and reset on a successful reply, on a 10301 reply on the HD camera screen, and on
	 * HDCAM_REC_PLAY. For example, after three sends it is 3, so the next 710 result shows the
	 * streaming error instead of trying again.
	 */
	private int streamRetryCount;
	/**
	 * Set when a 710 result arrives for a request code without its own handling; the next 10106
	 * reply refreshes the view and clears it.
	 */
	private boolean pendingReset;
	
	/**
	 * Copies the camera name and location number from a reply into the selected camera record and
	 * saves it. For code 10301 the values sit under data.Profile as cameraName and locationNumber;
	 * every other code reads deviceName and deviceAreaNo straight from data. Each field is read in
	 * its own try block, so a missing name still lets the number update and the other way round.
	 */
	private void updateDeviceInfo(int reqCode, HttpRequest response) {
		JSONObject object = response.parseResponseJson();
		if (object == null) {
			CameraLogger.logErrorTrace("JSONObject is null.");
			return;
	    }
	    // Without a data object or a selected record the method does nothing and nothing is saved.
	    JSONObject data = object.optJSONObject("data");
	    ExtDeviceInfoEntry baseStationRecord = hdcamSettings.getSelectedHdcamRecord();
	    if(data != null && baseStationRecord != null) {
            String nameKey;
            String IDKey;
            switch(reqCode)
            {
                case 10301:
                    data = data.optJSONObject("Profile");
                    nameKey = "cameraName";
                    IDKey = "locationNumber";
                    break;
                default:
                    nameKey = "deviceName";
                    IDKey = "deviceAreaNo";
                    break;
            }

	    	// A failed read keeps the record's old value for that field; only a log line records
	    	// it.
	    	try {
				baseStationRecord.deviceName = data.getString(nameKey);
			} catch (JSONException e) {
				e.printStackTrace();
	    		CameraLogger.logErrorTrace("Device Name update error.");
			}
	    	try {
				baseStationRecord.forwardingPlace = data.getInt(IDKey);
			} catch (JSONException e) {
				e.printStackTrace();
	    		CameraLogger.logErrorTrace("Location ID update error.");
			}
			// The save runs even when both reads failed; a false return is only logged, and the
			// caller goes on.
			if(!hdcamSettings.saveBaseStationRecord(baseStationRecord)) {
	    		CameraLogger.logErrorTrace("DB update error.");
			}
	    }
	}
	
	/**
	 * Sends a form-style request. A request failure shows common error dialog 10032 naming the
	 * code and is not rethrown, so callers go on as if it was sent. The reply with the same code
	 * is dispatched in onHncRequest.
	 */
	private void sendPropertiesRequest(int reqCode, Properties params) {
        try {
        	CameraLogger.logTrace("[HD_CAMERA_LOG]SEND(Properties) RequestCode:" + reqCode);
			networkClient.sendCgiCommand(reqCode, params);
		} catch (HdcamRequestManager.HdcamRequestException e) {
        	viewController.showCommonErrorDialog(10032, "HTTP Request Responce Error : reqCode = " + reqCode);
		}
	}
	
    /**
     * JSON counterpart of sendPropertiesRequest with the same error handling; many callers pass a
     * null entity for requests that carry no body.
     */
    private void sendCommand(int requestCode, JSONObject entity)
    {
        try {
            CameraLogger.logTrace("[HD_CAMERA_LOG]SEND(json) RequestCode:" + requestCode);
            networkClient.sendJsonCommand(requestCode, entity);
        } catch (HdcamRequestManager.HdcamRequestException e) {
        	viewController.showCommonErrorDialog(10032, "HTTP Request Responce Error : reqCode = " + requestCode);
        }
    }

    /**
     * Returns true when the reply has been dealt with as an error and onHncRequest must stop;
     * false lets normal dispatch go on. The order matters: URL, screen and code exemptions come
     * first, then a null body, then the numeric result. A JSONException shows dialog 10001 but
     * returns false, so dispatch still runs for that reply.
     */
    private boolean handleSettingsResponse(HttpRequest response) {
        boolean networkErrorStopFlg = false;
        try
        {
            // Replies whose URL contains this text skip all result checks.
            if (response.matchesUrl("hdcam_brickcom"))
            {
                return networkErrorStopFlg;
            }

            // On either deregistration screen no reply is screened, so errors there reach the
            // normal dispatch.
            ScreenId delScreenId = viewController.getScreenState();
            if(delScreenId == ScreenId.HNC800_HDCAM_DEREGISTRATION || delScreenId == ScreenId.HNC800_HDCAM_DEREGISTRATION_FROM_SETTING)
            {
                return networkErrorStopFlg;
            }
            else if(response.getRequestCode() == 10023)
            {
                return networkErrorStopFlg;
            }
            else if(response.getRequestCode() == 10105)
            {
                return networkErrorStopFlg;
            }

            // A reply that cannot be parsed refreshes the view, shows dialog 10001 and stops
            // dispatch.
            JSONObject json = response.parseResponseJson();
            if ( json == null ) {
                viewController.refreshCurrentView();
                viewController.showCommonErrorDialog(10001, "HTTP Request Responce Error (Result Null) : ID = " + response.getRequestCode());
                return true;
            }
            // Must run before the result switch, because the 721 to 725 branches read lockPending
            // to decide whether to cancel the lock.
            lockPending = handleErrorResponse(response);
            // A missing "result" key throws here and is caught at the bottom of this method.
            int result = json.getInt("result");
            switch(result) {
                // Results 0 and 1 count as success and pass on to dispatch.
                case 0: {
                    return networkErrorStopFlg;
                }
                case 1: {
                    return networkErrorStopFlg;
                }
                // With port-forwarding set, 602 passes like success; otherwise control falls into
                // the 701 branch below.
                case 602: {
                    if(HdCameraManager.getInstance().isHdcamPortForwardingSetting()) {
                        return networkErrorStopFlg;
                    }
                    // falls through to the request specific handling of 701
                }
                // Only codes 10127, 10300, 10125 and 10126 get their own handling here; any other
                // code breaks out to the generic error dialog at the end.
                case 701: {
                    if(response.getRequestCode() == 10127) {
                        viewController.refreshCurrentView();
                        viewController.showDialogCameraActivity(1062);
                        // A failed talk start (10127) turns the voice flag off before the view is
                        // told, so the view does not treat the channel as open.
                        recordingDataStore.setVoiceActive(false);

                        viewController.notifyHnc800Event(response);
                        return true;
                    }
                    else if(response.getRequestCode() == 10300)
                    {
                        viewController.refreshCurrentView();
                        viewController.showDialogCameraActivity(1062);
                        return true;
                    }
                    else if(response.getRequestCode() == 10125)
                    {
                        viewController.refreshCurrentView();
                        viewController.showMessageResId(R.string.other_user_accessing);
                        return true;
                    }
                    else if (response.getRequestCode() == 10126)
                    {
                        viewController.refreshCurrentView();
                        recordingDataStore.setVoiceActive(false);

                        viewController.notifyHnc800Event(response);
                        return true;
                    }
                    break;
                }
                case 632: {
                    viewController.showDialogCameraActivity(1033);
                    return true;
                }
                case 700: {
                    viewController.showMessageResId(R.string.other_user_accessing);
                    viewController.notifyHnc800Event(response);
                    return true;
                }
                // 710 handling depends on the request code: live start and playback start may
                // retry, 10101 is swallowed, 10104 passes through, and any other code triggers a
                // status refresh.
                case 710: {
                    switch (response.getRequestCode()) {
                        case 10100:
                        case 10103: {
                            // On the general settings and thumbnail screens a live start is not
                            // retried; the user is told another user has access.
                            if (viewController.getScreenState() == ScreenId.HNC800_SETTING_HDCAM_GENERAL || viewController.getScreenState() == ScreenId.HNC800_HDCAM_THUMBNAIL) {
                                viewController.showMessageResId(R.string.other_user_accessing);
                                viewController.notifyHnc800Event(response);
                                return true;
                            }
                            // A fourth 710 in a row (count above 2) ends the retries with the
                            // streaming error dialog.
                            if (streamRetryCount > 2) {
                                viewController.showCommonErrorDialog(10032, "Streaming error");
                                return true;
                            }
                            try {
                                // On the home access point the same start is fired again through
                                // selectTab, which increments the counter; otherwise the
                                // connection is reset and rebuilt. A disconnect exception is only
                                // printed, and the reply is stopped either way.
                                if (HdcamConnectionManager.getInstance().isHomeApConnected()) {
                                    if (response.getRequestCode() == 10100) {
                                        viewController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                                    }
                                    else {
                                        viewController.selectTab(UiEvent.HDCAM_REC_PLAY_START);
                                    }
                                    return true;
                                }
                                connectionManager.resetConnection();
                                connectionManager.reconnect();
                            } catch (HdcamRequestManager.CameraDisconnectedException e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        case 10101:
                            return true;
                        case 10104:
                            return networkErrorStopFlg;
                        default:
                            // Requests fresh state (10307) and registration (10106) data, and
                            // flags the view for refresh when the 10106 reply arrives.
                            sendDecodeStatus();
                            checkRegistration();
                            pendingReset = true;
                            return true;
                    }
                }
                case 720: {
                    viewController.refreshCurrentView();
                    viewController.showDialogCameraActivity(1001);
                    return true;
                }
                case 721: {
                    // A 721 result on code 10310 passes to dispatch; for every other code the lock
                    // is cancelled if held and dialog 1004 is shown.
                    if(response.getRequestCode() == 10310) {
                        return networkErrorStopFlg;
                    }
                    if(lockPending) {
                        releaseHdcamLock();
                    }
                    viewController.showDialogCameraActivity(1004);
                    return true;
                }
                case 722:
                case 723: {
                    if (lockPending) {
                        releaseHdcamLock();
                    }
                    viewController.refreshCurrentView();
                    viewController.showDialogCameraActivity(1003);
                    return true;
                }
                case 724: {
                    if (lockPending) {
                        releaseHdcamLock();
                    }
                    viewController.refreshCurrentView();
                    viewController.showDialogCameraActivity(1002);
                    return true;
                }
                case 725: {
                    if(lockPending) {
                        releaseHdcamLock();
                    }
                    viewController.refreshCurrentView();
                    viewController.showDialogCameraActivity(1005);
                    return true;
                }
                case 726: {
                    viewController.refreshCurrentView();
                    // 726 always refreshes; only codes 10107 and 10108 get a message, and all
                    // other codes stop silently.
                    switch (response.getRequestCode())
                    {
                        case 10107:
                            viewController.showMessageResId(R.string.other_user_accessing);
                            break;
                        case 10108:
                            viewController.showMessageResId(R.string.hdcam_cannot_stop_recording);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                case 730:
                case 731: {
                    viewController.refreshCurrentView();
                    viewController.showDialogCameraActivity(29);
                    return true;
                }
                default: {
                    break;
                }
            }
            // Reached by any unlisted result and by 701 on unhandled codes: generic dialog 10032
            // with code and result, and dispatch stops.
            viewController.showCommonErrorDialog(10032, "HTTP Request Responce Error : ID = " + response.getRequestCode() + " , result = " + result);
            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            viewController.showCommonErrorDialog(10001, "HTTP Request Responce Error : ID = " + response.getRequestCode());
        }
        // Reached only after a JSONException, so dispatch goes on despite the dialog.
        return networkErrorStopFlg;
    }

    /**
     * Returns the "Recoding" array under data. A null input or missing data gives a new empty
     * array, while a data object without that key gives null from optJSONArray. When present, the
     * returned array is the instance stored inside the object, so appending to it changes the
     * cached list.
     */
    private JSONArray getRecordingArray(JSONObject dateRecordList)
    {
        if(dateRecordList != null) {
            JSONObject data = dateRecordList.optJSONObject("data");
            if(data != null) {
                return data.optJSONArray("Recoding");
            }
        }
        return new JSONArray();
    }
	
	/**
	 * Returns true only when the current activity is HNC800HdcamActivity, the code is 10109 or
	 * 10110, and the camera connect flag is set; every other case gives false. The result becomes
	 * lockPending for the current reply.
	 */
	private boolean handleErrorResponse(HttpRequest response) {
		if(viewController.getCurrentActivityClass() != HNC800HdcamActivity.class) {
			return false;
		}
        switch (response.getRequestCode()) {
            case 10109:
            	return hdcamSettings.isHdcamConnectFlag();
            case 10110:
            	return hdcamSettings.isHdcamConnectFlag();
            default:
            	break;
        }
        return false;
	}

    /**
     * Cancels the camera session and then clears the locked flag. If the cancel throws, the flag
     * stays set and the exception is only printed.
     */
    private void releaseHdcamLock() {
        CameraLogger.logWarn("[HD_CAMERA_LOG] HDCAM lock release.");
        try
        {
            networkClient.cancelHdcam();
            hdcamSettings.setHdcamLocked(false);
        }
        catch(HdcamRequestManager.HdcamRequestException e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Picks mode 3 when the camera_mute setting is 1 or the general settings screen is showing,
	 * and mode 2 otherwise, then passes it to the connection manager. The local variable shadows
	 * the field, but both branches assign that same field, and the call's return value is ignored.
	 */
	private void updateVideoMode() {
    	HdcamConnectionManager connectionManager;
        int mode;
        if (SecuritySettingUtility.getInt(modelInterface.getAppContext().getContentResolver(), "camera_mute") == 1 || viewController.getScreenState() == ScreenId.HNC800_SETTING_HDCAM_GENERAL) {
            connectionManager = this.connectionManager;
            mode = 3;
        } else {
            connectionManager = this.connectionManager;
            mode = 2;
        }
        connectionManager.isVianaConnectedTo(mode);
	}

    /**
     * Stops both relay streaming limit timers; called when live view or playback is stopped.
     */
    private void stopRelayTimers()
    {
        modelInterface.stopTimer(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
        modelInterface.stopTimer(TIMER_TYPE.HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST);
    }

    /**
     * Caps the stream bitrate only when the phone is off the home access point and the relay is
     * active. Connection type 2 gives 128 and type 1 gives 512; any other type sends nothing. If
     * the home AP check throws, the flag stays true and no cap is sent.
     */
    private void adjustBitrate()
    {
        boolean isHomeApConnected = true;
        try
        {
            isHomeApConnected = connectionManager.isHomeApConnected();
        }
        catch (HdcamRequestManager.CameraDisconnectedException exception) {
            exception.printStackTrace();
        }
        if(!isHomeApConnected && connectionManager.isVianaConnected() && connectionManager.isHdcamRelayActive())
        {
            int bitrate;
            if(connectionManager.getConnectionType() == 2)
            {
                bitrate = 128;
            }
            else if(connectionManager.getConnectionType() == 1)
            {
                bitrate = 512;
            }
            else
            {
                return;
            }
            sendTemporaryMaxBitrate(bitrate);
        }
    }

    /**
     * Sends code 10128 with maxBitrate straight through the singleton. Unlike sendCommand, a
     * failure here only prints the exception and shows no dialog; the 10128 reply is only
     * forwarded to the view.
     */
    private void sendTemporaryMaxBitrate(int maxBitrate)
    {
        CameraLogger.logInfo("sendSetTemporaryMaxBitrateRequest bitrate:" + maxBitrate);
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put("maxBitrate", maxBitrate);
            HdcamRequestManager.getInstance().sendJsonCommand(10128, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (HdcamRequestManager.HdcamRequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a file list reply. When recordingListParams has isReflesh true, the whole reply
     * replaces the cached list. Otherwise the reply's entries are appended in place to the cached
     * list's array, so 3 cached and 2 received give 5. With no cached list, getRecordingArray
     * returns a new array, and the appended entries are not kept anywhere.
     */
    private void handleMacAddressResponse(HttpRequest response)
    {
        if(cameraDataHolder.recordingListParams.optBoolean("isReflesh")) {
            recordingDataStore.recordingList = response.parseResponseJson();
        }
        else {
            try {
                JSONArray fileArray = getRecordingArray(response.parseResponseJson());
                JSONArray recordingArray = getRecordingArray(recordingDataStore.recordingList);
                for (int i = 0; i < fileArray.length(); i++) {
                    recordingArray.put(fileArray.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Identifies this presenter as the HD camera screen.
	 */
	@Override
	public ScreenResult getScreenType() {
		return ScreenResult.HNC800_HD_CAMERA;
	}

    /**
     * Entry point for every reply. The base class runs first, code 10313 is ignored, and
     * handleSettingsResponse may stop the reply; otherwise the code switch updates shared state
     * and the view. Request and JSON exceptions inside the switch are only printed, and the method
     * returns NOT_CHANGE except for 10023, which leaves for the camera list.
     */
    @Override
    public ScreenResult onHncRequest(HttpRequest response)
    {
        int reqCode = response.getRequestCode();
        CameraLogger.logTrace("[HD_CAMERA_LOG] RECV RequestCode="+reqCode);
        super.onHncRequest(response);
        try {
            ConnectionEventHandler connectionHandler = ConnectionEventHandler.getInstance();
            // 10313 returns before any result screening.
            if (reqCode == 10313) {
                return ScreenResult.NOT_CHANGE;
            }

        	if(handleSettingsResponse(response)) {
        		CameraLogger.logWarn("[HD_CAMERA_LOG] Response check error.");
                return ScreenResult.NOT_CHANGE;
        	}

        	switch (reqCode) {
                case 10019: {
                    if (viewController.getScreenState() == ScreenId.HNC800_SETTING_HDCAM_GENERAL) {
                        viewController.notifyHnc800Event(response);
                    }
                    else {
                        viewController.notifyDataChanged();
                    }
                    break;
                }
                case 10020:
                case 10021:
                    viewController.notifyHnc800Event(response);
                    break;
            	// Live start succeeded: the retry counter resets. On the HD camera screen the
            	// bitrate is capped if relayed, the info and state timer actions run at once
            	// (sending 10106 and 10307), and statusData is seeded from the reply with
            	// deviceStatus 0. Later status replies merge into it.
            	case 10100: {
                    streamRetryCount = 0;
                    if (viewController.getScreenState() == ScreenId.HNC800_HD_CAMERA) {
                        adjustBitrate();
                        onTimerExpired(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
                        onTimerExpired(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                        cameraDataHolder.statusData = response.parseResponseJson().getJSONObject("data");
                        cameraDataHolder.statusData.put("deviceStatus", 0);
                    }
            		updateDeviceInfo(reqCode, response);
                    // Over the relay with a connection type other than 2, the reply goes to
                    // updateCameraState; type 2 and direct connections use updateCameraInfo.
                    if(connectionManager.isHdcamRelayActive()) {
                    	if(connectionManager.getConnectionType() != 2) {
                    		connectionManager.updateCameraState(response.parseResponseJson());
                    	}
                    	else {
                    		connectionManager.updateCameraInfo(response.parseResponseJson());
                    	}
                    }
                    else{
                        connectionManager.updateCameraInfo(response.parseResponseJson());
                    }

                    boolean isSuccess = false;
                    // Playback needs videoPort, soundPort, height, width and framerate from data.
                    // A missing key throws and skips the rest of this branch. A missing data
                    // object or a false start cancels the camera session and shows error 10032.
                    JSONObject settings = response.parseResponseJson().optJSONObject("data");
                    if (settings != null) {
                        int videoPort = settings.getInt("videoPort");
                        int audioPort = settings.getInt("soundPort");
                        isSuccess = connectionManager.startPlayback(videoPort, audioPort, false, settings.getInt("height"), settings.getInt("width"), settings.getInt("framerate"), 1, 1, 1);
                    }
                    if (!isSuccess) {
                        networkClient.cancelHdcam();
                		viewController.showErrorDialog(10032, "StartVideo Error:1 screen");
                        return ScreenResult.NOT_CHANGE;
                    }

                    // The video mode is applied only on the HD camera and general settings
                    // screens.
                    if(viewController.getScreenState() == ScreenId.HNC800_HD_CAMERA || viewController.getScreenState() == ScreenId.HNC800_SETTING_HDCAM_GENERAL)
                    {
                        updateVideoMode();
                    }
                    // The relay limit timer starts only after playback has started; its expiry
                    // reaches onTimerExpired.
                    hdcamSettings.startRelayLimitTimer();
                    viewController.notifyHnc800Event(response);
                    viewController.notifyDataChanged();
                    break;
                }
                case 10101: {
                    hdcamSettings.setShowSdcardErrDialog(false);
                    viewController.notifyHnc800Event(response);
                    break;
                }
                // Playback of a recording started: the retry counter resets, mode 2 is applied,
                // and status polling starts through the state timer.
                case 10103: {
                    connectionManager.updateCameraInfo(response.parseResponseJson());
                    streamRetryCount = 0;
                    response.parseResponseJson().optJSONObject("data");
                    connectionManager.isVianaConnectedTo(2);
                    modelInterface.startTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                    viewController.notifyHnc800Event(response);
                    break;
                }
                case 10104:
                case 10105:
                    viewController.notifyHnc800Event(response);
                    break;
                // 10106 and checkRegistration form a polling loop on the live and playback
                // screens: each reply restarts the info timer, whose expiry calls
                // checkRegistration, which sends 10106 again. CAMERA_FINISH stops it.
                case 10106: {
                	if(viewController.getScreenState() == ScreenId.HNC800_HD_CAMERA
                            || viewController.getScreenState() == ScreenId.HNC800_HDCAM_REC_PLAY) {
                		modelInterface.startTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
                    }
                    JSONObject object = response.parseResponseJson();
                    if ( object == null ) {
                        break;
                    }
                	JSONObject json = object.optJSONObject("data");
                    if ( json == null ) {
                        break;
                    }
                    // Status value 3 shows dialog 1020; getInt throws if the key is missing, which
                    // skips the merge and notification below.
                    if (json.getInt("status") == 3) {
                        viewController.refreshCurrentView();
                        viewController.showDialogCameraActivity(1020);
                    }
            		// Fields are merged only after a 10100 reply has seeded statusData; before
            		// that they are dropped.
            		if(cameraDataHolder.statusData != null) {
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            cameraDataHolder.statusData.put(key, json.get(key));
                        }
            		}
                    viewController.showOnMainThread();
                    viewController.notifyHnc800Event(response);
                    // Completes the refresh requested by a 710 result on an unhandled code.
                    if (pendingReset) {
                        viewController.refreshCurrentView();
                        pendingReset = false;
                    }
                    break;
                }
            	// Recording started: SD error dialogs are re-enabled, and the shared status shows
            	// recording with elapsed time 0 until the next status reply.
            	case 10107: {
            		hdcamSettings.setShowSdcardErrDialog(true);
            		cameraDataHolder.statusData.put("recordStatus", 1);
            		cameraDataHolder.statusData.put("recordTime", 0);

                    CameraLogger.logInfo("Hdcamera start recording");
                    viewController.notifyHnc800Event(response);
    				break;
    			}
                case 10108: {
                    recordingDataStore.movieEndResult = response.parseResponseJson();
                    cameraDataHolder.statusData.put("recordStatus", 0);

                    // The end result is always cached, but the view is told only while the event
                    // handler's screen is CAMERA_MOVIE_END.
                    switch(connectionHandler.screen) {
                        case CAMERA_MOVIE_END:
                            viewController.notifyHnc800Event(response);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Step one of loading the date list. While the retry flag is set by a cancel, this
                // and the other retry-gated replies are dropped. Otherwise the chain runs: 10109
                // reply, then HDCAM_REC_GET_DATE_RESULT, then requestUpnpSettings sends 10110, and
                // that reply is cached below.
                case 10109: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				viewController.selectTab(UiEvent.HDCAM_REC_GET_DATE_RESULT);
    				break;
    			}
    			case 10110: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				CameraLogger.logTrace("[HDCAM] Recording List (Date) GET SUCCESS.");
    				// The date list replaces the cached one in full; only the list and playback
    				// screens are redrawn, and every other screen just hears that data changed.
    				recordingDataStore.recordingDateList = response.parseResponseJson();
    	            if (viewController.getScreenState() == ScreenId.HNC800_HDCAM_RECORDING_LIST
                            || viewController.getScreenState() == ScreenId.HNC800_HDCAM_REC_PLAY)
    	            {
    	            	viewController.refreshScreen(viewController.getScreenState());
    	            }
    	            viewController.notifyDataChanged();
    				break;
    			}
                // Acknowledgement of a date list cancel: the retry flag is cleared so later list
                // replies are processed again.
                case 10111: {
                    networkClient.setRetryEnabled(false);
                    viewController.refreshCurrentView();
                    break;
                }
                // Date delete accepted; the result is queried next through
                // HDCAM_REC_DELETE_DATE_RESULT, which sends 10114.
                case 10112:
                case 10113: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				viewController.selectTab(UiEvent.HDCAM_REC_DELETE_DATE_RESULT);
    				break;
    			}
                case 10114: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				// After a pending delete the cached date list is dropped. On the recording
    				// list screen the file list is dropped too, and this thread sleeps 500 ms
    				// before the date list is requested again.
    				if(deleteListPending) {
    					recordingDataStore.recordingDateList = null;
    		            if (viewController.getScreenState() == ScreenId.HNC800_HDCAM_RECORDING_LIST)
    		            {
		                    recordingDataStore.recordingList = null;
    		        		try {
    							Thread.sleep(500);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    		        	}
    		            deleteListPending = false;
						viewController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
						break;
    				}
                    viewController.notifyDataChanged();
    				break;
    			}
                // Cancel acknowledgement for date deletion: the retry flag is cleared and the date
                // list is requested again with the stored parameters.
                case 10115: {
            		networkClient.setRetryEnabled(false);
					resolveChangePasswordState();
					break;
    			}
                // File list accepted; HDCAM_REC_GET_LIST_RESULT then sends 10117 to fetch its
                // entries.
                case 10116: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				viewController.selectTab(UiEvent.HDCAM_REC_GET_LIST_RESULT);
    				break;
    			}
                case 10117: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				CameraLogger.logTrace("[HDCAM] Recording List (File) GET SUCCESS.");
                    // Replaces or extends the cached file list according to isReflesh.
                    handleMacAddressResponse(response);

                    // Off the list screen, the view switches to the list screen instead of just
                    // being told that data changed.
                    if(viewController.getScreenState() == ScreenId.HNC800_HDCAM_RECORDING_LIST)
                    {
                        viewController.notifyDataChanged();
                    }
                    else
                    {
                        viewController.setView(ScreenId.HNC800_HDCAM_RECORDING_LIST);
                    }
    				break;
    			}
                // Acknowledgement of a file list cancel: the view is refreshed and the retry flag
                // is cleared.
                case 10118: {
    				viewController.refreshCurrentView();
                    networkClient.setRetryEnabled(false);
    				break;
    			}
    			// Recording delete accepted; HDCAM_REC_DELETE_RESULT then sends 10121 for the
    			// outcome.
    			case 10119:
    			case 10120: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				CameraLogger.logTrace("[HDCAM] Recording List Remove SUCCESS.");
    				viewController.selectTab(UiEvent.HDCAM_REC_DELETE_RESULT);
    				break;
    			}
    			case 10121: {
    				if(networkClient.getRetryEnabled()) {
    					break;
    				}
    				// A pending delete goes straight back to the date list without looking at the
    				// cached file list.
    				if(deleteListPending) {
    					viewController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
						break;
    				}
	               	// Needs a cached list with a data object; if it is absent, getJSONObject
	               	// throws JSONException, which is caught at the bottom of this method.
	               	JSONArray recordingArray = recordingDataStore.recordingList.getJSONObject("data").optJSONArray("Recoding");
	                if (recordingArray == null || recordingArray.length() == 0)
	                {
	                	viewController.selectTab(UiEvent.HDCAM_REC_GET_DATE_LIST);
	                	break;
	                }
	                // From the playback activity the view returns to the list; from any other
	                // screen it is only told that data changed.
	                if(viewController.getCurrentActivityClass() == HNC800HdcamRecordingPlayActivity.class) {
	                	viewController.setView(ScreenId.HNC800_HDCAM_RECORDING_LIST);
	                	break;
	                }
                    viewController.notifyDataChanged();
					break;
    			}
    			// Cancel acknowledgement for recording deletion: the retry flag is cleared and the
    			// file list is requested again.
    			case 10122: {
            		networkClient.setRetryEnabled(false);
					requestRecordingList();
					break;
    			}
    			// 10123 marks the camera locked and opens the date list; 10124 clears the lock
    			// flag.
    			case 10123: {
    				hdcamSettings.setHdcamLocked(true);
                    viewController.changeView(ScreenId.HNC800_HDCAM_RECORDING_DATE_LIST);
    				break;
    			}
                case 10124: {
    				hdcamSettings.setHdcamLocked(false);
    				break;
    			}
            	case 10125: {
                    // The voice result is cached first; the view is told unless the event
                    // handler's screen is CAMERA_VOICE_END.
                    recordingDataStore.voiceResult = response.parseResponseProperties();
                    switch(connectionHandler.screen) {
                        case CAMERA_VOICE_END:
                            break;
                        default:
                            viewController.notifyHnc800Event(response);
                            break;
                    }
                    break;
                }
            	case 10126: {
                    recordingDataStore.voiceResult = null;
                    viewController.notifyHnc800Event(response);
                    break;
                }
                // Talk started: the talk request flag is cleared and the voice flag set before the
                // view is told.
                case 10127: {
                    recordingDataStore.setTalkRequesting(false);
                    recordingDataStore.setVoiceActive(true);
                    viewController.notifyHnc800Event(response);
                    break;
                }
                case 10128: {
                    viewController.notifyHnc800Event(response);
                    break;
                }
                case 10300:
                    viewController.notifyHnc800Event(response);
                    break;
                case 10301: {
                    // Camera info is cached and the record saved; on the HD camera screen live
                    // view then starts with a fresh retry counter.
                    recordingDataStore.setCameraInfo(response.parseResponseJson());
                    updateDeviceInfo(reqCode, response);
                    switch (viewController.getScreenState()) {
                        case HNC800_HD_CAMERA:
                            streamRetryCount = 0;
                            viewController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
                            break;
                        default:
                            break;
                    }
                    viewController.notifyHnc800Event(response);
                    break;
                }
                case 10306:
                case 10308:
                case 10309:
                case 10310:
                case 10311:
                case 10312:
                    viewController.notifyHnc800Event(response);
                    break;
                // Status polling loop like 10106 but on the state timer: each reply restarts
                // HDCAM_CAMERA_STATE_UPDATE, whose expiry calls sendDecodeStatus to send 10307
                // again. The raw reply is cached even when it has no data object.
                case 10307:
                {
                	if(viewController.getScreenState() == ScreenId.HNC800_HD_CAMERA
                            || viewController.getScreenState() == ScreenId.HNC800_HDCAM_REC_PLAY) {
                		modelInterface.startTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
                    }
                	recordingDataStore.statusResponse = response.parseResponseJson();
                    if ( recordingDataStore.statusResponse == null ) {
                        break;
                    }
                	JSONObject json = recordingDataStore.statusResponse.optJSONObject("data");
                    if ( json == null ) {
                        break;
                    }
            		if(cameraDataHolder.statusData != null) {
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            cameraDataHolder.statusData.put(key, json.get(key));
                        }
            		}
                    viewController.showOnMainThread();
                    
                    ScreenId screenId = viewController.getScreenState();
                    // On the general settings screen only the view is told, and the SD card checks
                    // below are skipped.
                    if (screenId == ScreenId.HNC800_SETTING_HDCAM_GENERAL) {
                        viewController.notifyHnc800Event(response);
                    	break;
                    }

                    // Both keys are required; a missing one throws JSONException, skipping the
                    // checks and the notification.
                    int sdStatus = json.getInt("sdStatus");
                    boolean isRecordingStandby = json.getBoolean("isRecordingStandby");
                    CameraLogger.logInfo("Status: isStandbyRecord: " + isRecordingStandby + " - sdStatus: " + sdStatus);
                    // sdStatus 3 shows dialog 1020 every time on the playback screen. On the HD
                    // camera screen it shows only while recording standby is on and the dialog
                    // flag is set. Clearing the flag keeps it to once until a non-standby status
                    // or a 10107 reply sets it again.
                    if (sdStatus == 3) {
                        if (viewController.getScreenState() == ScreenId.HNC800_HDCAM_REC_PLAY) {
                            hdcamSettings.setShowSdcardErrDialog(false);
                    		viewController.showDialogCameraActivity(1020);
                    	} else if (viewController.getScreenState() == ScreenId.HNC800_HD_CAMERA
                    			&& isRecordingStandby && hdcamSettings.isShowSdcardErrDialog()) {
                            hdcamSettings.setShowSdcardErrDialog(false);
                    		viewController.showDialogCameraActivity(1020);
                    	}
                    }
                    if (!isRecordingStandby) {
                        hdcamSettings.setShowSdcardErrDialog(true);
                    }
                    // The nearly-full flag is consumed once here; if sdStatus is then 1 or 2, a
                    // 100003 request with action=get is sent and its reply is cached below.
                    if (hdcamSettings.isHdcamRecvSdNearlyFull()) {
                        hdcamSettings.setHdcamRecvSdNearlyFull(false);
                        // ステータスリクエストの要求
                        if (sdStatus == 1 || sdStatus == 2) {
                            Properties params = new Properties();
                            params.setProperty("action", "get");
                            sendPropertiesRequest(100003, params);
                        }
                    }
                    viewController.showOnMainThread();
                    viewController.notifyHnc800Event(response);
                    break;
                }
                // A reply that cannot be parsed into Properties is cached as null and not passed
                // on to the view.
                case 100003: {
                    recordingDataStore.cameraProfileResult = response.parseResponseProperties();
                    if(recordingDataStore.cameraProfileResult == null) {
                        break;
                    }
                    viewController.notifyHnc800Event(response);
                    break;
                }
                case 100004:
                case 100005:
                case 100006:
                case 100007:
                case 100008:
                case 100009:
                case 100010:
                case 100011:
                case 100013:
                case 100014:
                case 100015:
                case 100016:
                case 100017:
                    viewController.notifyHnc800Event(response);
                    break;
                // Channel info is cached before the view is told, so listeners can read it.
                case 100012: {
                    recordingDataStore.setChannelInfo(response.parseResponseProperties());
                    viewController.notifyHnc800Event(response);
                    break;
                }
                // Code -1 is dropped without a notification.
                case -1:
                    break;
                case 10007:
                case 10013:
                case 10017:
                case 10500:
                    viewController.notifyHnc800Event(response);
                    break;
                // Skipped entirely over the relay. A missing result defaults to 2, so only an
                // explicit 0 records the firmware update flag; getJSONObject and getBoolean throw
                // if data or firmupdate is missing.
                case 10015: {
                	if(connectionManager.isRelayConnected()) {
                		break;
                	}
                	JSONObject json = response.parseResponseJson();
                	if(json.optInt("result", 2) == 0) {
	            		boolean isFirmwareUpdate = json.getJSONObject("data").getBoolean("firmupdate");
	            		hdcamSettings.putExtra("HdcamIsFirmwareUpdate", Boolean.valueOf(isFirmwareUpdate));
                	}
                    viewController.notifyHnc800Event(response);
                    break;
                }
                // Leaves the HD camera screen for the camera list; its reply is never screened for
                // errors.
                case 10023: {
                    hdcamSettings.setShowSdcardErrDialog(false);
                    viewController.notifyHnc800Event(response);
                    return ScreenResult.HNC800_CAMERA_LIST;
                }
            	case 10202: {
                	viewController.refreshCurrentView();
                    viewController.notifyHnc800Event(response);
					break;
				}
                // Any code not listed only tells the view that data changed.
                default:
                    viewController.notifyDataChanged();
                    break;
            }
        }
        catch (HdcamRequestManager.HdcamRequestException e)
        {
			e.printStackTrace();
        }
        catch (JSONException e)
		{
			e.printStackTrace();
        }
        return ScreenResult.NOT_CHANGE;
    }

    /**
     * Does nothing while no camera number is set (-1). The first switch runs the polling and
     * relay-limit actions. The second switch repeats the current list or delete step, and is
     * skipped while the retry flag is set, so a cancel stops these repeats. Both return
     * NOT_CHANGE.
     */
    @Override
	public ScreenResult onTimerExpired(TIMER_TYPE timerType) {
		int index = hdcamSettings.getHdcamNumber();
		if (index == -1) {
			return ScreenResult.NOT_CHANGE;
		}
        switch (timerType) {
            case HDCAM_CAMERA_INFO_UPDATE: {  // カメラ情報の更新
            	checkRegistration();
                break;
            }
            case HDCAM_CAMERA_STATE_UPDATE: {  // カメラ状態の更新
            	sendDecodeStatus();
                break;
            }
            case HNC800_RELAY_LIMIT_STREAMING_TIMER_FIRST:
            case RELAY_LIMIT_STREAMING_TIMER: {
                // Both relay limit timers are reported to the view as RELAY_LIMIT_STREAMING_TIMER,
                // and only while a stream is playing.
                if (HdcamConnectionManager.getInstance().isPlaying()) {
                    viewController.notifyTimerType(TIMER_TYPE.RELAY_LIMIT_STREAMING_TIMER);
                }
                break;
            }
            default:
            	break;
        }
	    if (networkClient.getRetryEnabled()) {
	        return ScreenResult.NOT_CHANGE;
	    }
        switch (timerType) {
        	// Each step here matches the UI event of the same step, but without resetting the
        	// client's retry state.
        	case HDCAM_GET_RC_DT_LST_INT: // 録画日付リスト画面の通信処理
                resolveChangePasswordState();
        		break;
        		
			case HDCAM_GET_RSLT_RC_DT_LST_INT:
                requestUpnpSettings();
				break;

			case HDCAM_RMV_ALL_RC_DT_LST_INT:
                requestDeleteAllDates();
				break;

			case HDCAM_RMV_INDIV_RC_DT_LST_INT:
                requestDeleteSelectedDates();
				break;

			case HDCAM_GET_RSLT_RMV_RC_DT_LST_INT:
                requestDeleteDateResult();
				break;

			case HDCAM_GET_RC_LST_INT: // 録画リスト画面の通信処理
                requestRecordingList();
                break;
				
			case HDCAM_GET_RSLT_RC_LST_INT:
                requestRecordingListResult();
				break;

			case HDCAM_RMV_ALL_RC_LIST_INT:
            	requestDeleteAllRecordings();
				break;

			case HDCAM_RMV_INDIV_RC_LIST_INT:
            	requestDeleteSelectedRecordings();
				break;

			case HDCAM_GET_RSLT_RMV_RC_LST_INT:
                requestDeleteRecordingResult();
				break;

            default:
                break;
        }
        return ScreenResult.NOT_CHANGE;
   	}

    /**
     * Sends the state request 10307 with no body; it is skipped while quick access is enabled, and
     * the log line records the skip.
     */
    @Override
    protected void sendDecodeStatus()
    {
        if (hdcamSettings.isQuickAccessEnabled()) {
            CameraLogger.logTrace("During the firmware update. Request Code:10307");
            return;
        }
        sendCommand(10307, null);
    }
	
	/**
	 * Maps the current activity to a back destination and always returns NOT_CHANGE. Any activity
	 * not listed falls back to the HD camera screen through HD_CAMERA_DISP.
	 */
	@Override
	public ScreenResult onBack() {
        Class<?> activity = viewController.getCurrentActivityClass();
        if(activity == HNC800HdcamActivity.class) {
			// CAMERA_FINISH stops both polling timers before the connection is dropped.
			viewController.selectTab(UiEvent.CAMERA_FINISH);
			connectionManager.executeDisconnect();
        }
        else if(activity == HNC800SmartRecordingConfigureTriggerActivity.class) {
            viewController.setView(ScreenId.HNC800_SMART_RECORDING_LIST);
        }
        else if(activity == HNC800HdcamRecordingDateListActivity.class) {
            viewController.selectTab(UiEvent.HDCAM_RECORDING_LIST_FINISH);
        }
        else if(activity == HNC800HdcamRecordingListActivity.class) {
            viewController.setView(ScreenId.HNC800_HDCAM_RECORDING_DATE_LIST);
        }
		else if (activity == HNC800HdcamRecordingPlayActivity.class) {
            viewController.setView(ScreenId.HNC800_HDCAM_RECORDING_LIST);
		}
		else if (activity == HNC800HdcamDeregistrationSelectActivity.class) {
            // nothing to do on the deregistration screen
		}
        else {
            viewController.selectTab(UiEvent.HD_CAMERA_DISP);
        }
		return ScreenResult.NOT_CHANGE;
	}
	
	/**
	 * Turns each UI event into a request, a timer change or a navigation. Results come back later
	 * through onHncRequest. A JSONException from building a body shows dialog 10001 with the event
	 * name. The method returns NOT_CHANGE except for HD_CAMERA_DISP and CAMERA_TO_HOME.
	 */
	@Override
	public ScreenResult onUiEvent(UiEvent ev) {
        try {
        	switch(ev) {
            	// Stops the generic camera state timer, shows the HD camera screen, closes the
            	// current activity and drops cached camera info.
            	case HD_CAMERA_DISP:
                    modelInterface.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                    viewController.setView(ScreenId.HNC800_HD_CAMERA);
                    viewController.finishActivity();
                    
            		recordingDataStore.setCameraInfo((JSONObject) null);
                    return ScreenResult.HNC800_HD_CAMERA;
                    
            	case CAMERA_LIST_START_LIVE: {
                    // Counted before the send, so the first attempt makes the counter 1; the 710
                    // handling compares against this value.
                    streamRetryCount++;
                    CameraLogger.logTrace("CAMERA_LIST_START_LIVE times: " + streamRetryCount);
                    try {
	                    // House mode 1 is requested only on the home access point; a disconnect
	                    // exception is printed and the start is still sent.
	                    if (connectionManager.isHomeApConnected()) {
	                    	connectionManager.changeHouseMode(1);
	                    }
                    }catch (HdcamRequestManager.CameraDisconnectedException e) {
                        e.printStackTrace();
                    }
            		sendCommand(10100, cameraRequestBuilder.buildStreamInfo());
                    break;
            	}
                case CAMERA_LIST_STOP_LIVE: {
                    sendCommand(10101, null);
                    stopRelayTimers();
                    break;
            	}
            	case CAMERA_FINISH:
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_INFO_UPDATE);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
            		break;
            	// Starts recording with trigger kind 255 and a recording time of 900, then
            	// requests status at once so the view reflects it.
            	case CAMERA_MOVIE_START: {
                    JSONObject params = new JSONObject();
                    params.put("triggerDeviceKind", 255);
                    params.put("recordingTime", 900);
                    sendCommand(10107, params);
                    onTimerExpired(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
            		break;
            	}
            	// Stops state polling after asking the camera to end recording.
            	case CAMERA_MOVIE_END: {
                    sendCommand(10108, null);
                    modelInterface.stopTimer(TIMER_TYPE.HDCAM_CAMERA_STATE_UPDATE);
            		break;
            	}
            	case CAMERA_VOICE_START:
            	case CAMERA_VOICE_START_HALF_DUPLEX: {
                    sendCommand(10125, null);
            		break;
            	}
            	case CAMERA_VOICE_END:
            	case CAMERA_VOICE_END_HALF_DUPLEX: {
                    sendCommand(10126, null);
                    break;
            	}
                case HDCAM_START_TEMPORARY_TALK: {
                    sendCommand(10127, null);
                    break;
                }
            	case ALERT_STOP: {
                    sendCommand(10202, null);
					break;
				}
            	case HDCAM_RECORDING_LIST_DISP: {
                    sendCommand(10123, null);
            		break;
            	}
            	// Releases the camera lock (10124) and goes back to the HD camera screen.
            	case HDCAM_RECORDING_LIST_FINISH: {
                    sendCommand(10124, null);
                    viewController.selectTab(UiEvent.HD_CAMERA_DISP);
            		break;
            	}
            	case HDCAM_REC_GET_DATE_LIST: {
            		networkClient.resetRetryState();
                    // Fixes the page size at 100 before the first date list request.
                    cameraDataHolder.dateListParams.put("getNumber", 100);
                    resolveChangePasswordState();
                    break;
                }
                case HDCAM_REC_GET_DATE_RESULT: {
            		networkClient.resetRetryState();
                    requestUpnpSettings();
            		break;
            	}
            	// Sets the retry flag so late list replies are dropped, stops both date list
            	// timers and sends 10111; its reply clears the flag again.
            	case HDCAM_REC_CANCEL_DATE_LIST: {
                    networkClient.setRetryEnabled(true);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_GET_RC_DT_LST_INT);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RC_DT_LST_INT);
                    sendCommand(10111, null);
            		break;
            	}
                // All video and speaker setting events send the shared settingsParams, which the
                // caller fills before firing the event; each reply is passed to the view.
                case HDCAM_VIDEO_SETTING_GET_CAM_PROFILE: {
                    sendPropertiesRequest(100011, AppSession.getInstance().settingsParams);
                    break;
                }
                case HDCAM_VIDEO_SETTING_GET_CHANNELS: {
                    sendPropertiesRequest(100012, AppSession.getInstance().settingsParams);
                    break;
            	}
                case HDCAM_VIDEO_SETTING_GET_VIDEO_RECORD: {
                    sendPropertiesRequest(100013, AppSession.getInstance().settingsParams);
                    break;
            	}
                case HDCAM_VIDEO_SETTING_BRIGHTNESS: {
                    sendPropertiesRequest(100004, AppSession.getInstance().settingsParams);
                    break;
            	}
                case HDCAM_VIDEO_SETTING_RESOLUTION: {
                    sendPropertiesRequest(100005, AppSession.getInstance().settingsParams);
                    break;
            	}
                case HDCAM_VIDEO_SETTING_FRAME_RATE: {
                    sendPropertiesRequest(100006, AppSession.getInstance().settingsParams);
                    break;
            	}
                case HDCAM_VIDEO_SETTING_OVERWRITE: {
                    sendPropertiesRequest(100007, AppSession.getInstance().settingsParams);
                    break;
                }
                case HDCAM_VIDEO_SETTING_ANTI_FLICKER: {
                    sendPropertiesRequest(100009, AppSession.getInstance().settingsParams);
                    break;
                }
                case HDCAM_VIDEO_SETTING_WDR_HLS: {
                    sendPropertiesRequest(100014, AppSession.getInstance().settingsParams);
                    break;
                }
                case HDCAM_GET_SPEAKER_VOLUME: {
                    sendPropertiesRequest(100016, AppSession.getInstance().settingsParams);
                    break;
                }
                case HDCAM_SET_SPEAKER_VOLUME: {
                    sendPropertiesRequest(100017, AppSession.getInstance().settingsParams);
                    break;
                }
            	// Each delete or list event first resets the client's retry state, then runs the
            	// same step its timer repeats.
            	case HDCAM_REC_DELETE_DATE_ALL_LIST: {
            		networkClient.resetRetryState();
                    requestDeleteAllDates();
					break;
				}
            	case HDCAM_REC_DELETE_DATE_SELECT_LIST: {
                    networkClient.resetRetryState();
                    requestDeleteSelectedDates();
                    break;
                }
                case HDCAM_REC_DELETE_DATE_RESULT: {
                    networkClient.resetRetryState();
                    requestDeleteDateResult();
                    break;
                }
            	// Cancel for date deletion: the retry flag is set, the three delete timers stop,
            	// and 10115 is sent; its reply clears the flag and reloads the date list.
            	case HDCAM_REC_DELETE_CANCEL_DATE_LIST: {
            		networkClient.setRetryEnabled(true);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_RMV_ALL_RC_DT_LST_INT);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_RMV_INDIV_RC_DT_LST_INT);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_DT_LST_INT);
                    sendCommand(10115, null);
            		break;
            	}
                case HDCAM_REC_GET_LIST: {
            		networkClient.resetRetryState();
                    // Fixes the page size at 100 before the first file list request.
                    cameraDataHolder.recordingListParams.put("getNumber", 100);
                    requestRecordingList();
                    break;
                }
                case HDCAM_REC_GET_LIST_RESULT: {
            		networkClient.resetRetryState();
                    requestRecordingListResult();
                    break;
                }
            	// Cancel for the file list: the retry flag is set, both list timers stop, and
            	// 10118 is sent; its reply clears the flag.
            	case HDCAM_REC_CANCEL_LIST: {
                    networkClient.setRetryEnabled(true);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_GET_RC_LST_INT);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RC_LST_INT);
                    sendCommand(10118, null);
            		break;
            	}
            	
                case HDCAM_REC_DELETE_ALL_LIST: {
            		networkClient.resetRetryState();
                    requestDeleteAllRecordings();
                    break;
                }
                case HDCAM_REC_DELETE_SELECT_LIST: {
                    networkClient.resetRetryState();
                    requestDeleteSelectedRecordings();
                    break;
                }
            	case HDCAM_REC_DELETE_RESULT: {
            		networkClient.resetRetryState();
                    requestDeleteRecordingResult();
                    break;
                }
            	// Cancel for recording deletion: the retry flag is set, the three timers stop, and
            	// 10122 is sent; its reply clears the flag and reloads the file list.
            	case HDCAM_REC_DELETE_CANCEL_LIST: {
            		networkClient.setRetryEnabled(true);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_RMV_ALL_RC_LIST_INT);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_RMV_INDIV_RC_LIST_INT);
            		modelInterface.stopTimer(TIMER_TYPE.HDCAM_GET_RSLT_RMV_RC_LST_INT);
                    sendCommand(10122, null);
                    break;
                }

            	case HDCAM_REC_PLAY: {
            		viewController.setView(ScreenId.HNC800_HDCAM_REC_PLAY);
            		// Entering playback starts a fresh retry count for HDCAM_REC_PLAY_START.
            		streamRetryCount = 0;
                    break;
                }
                case HDCAM_REC_PLAY_START: {
            		// Counted like live start; this branch also logs the live start label.
            		streamRetryCount++;
            		CameraLogger.logTrace("CAMERA_LIST_START_LIVE times: " + streamRetryCount);
            		// The local variable shadows the field; the IP address and ports written into
            		// playStartParams come from the singleton before 10103 is sent.
            		HdcamConnectionManager connectionManager = HdcamConnectionManager.getInstance();
                    cameraDataHolder.playStartParams.put("IPAddress", connectionManager.getLocalIpAddress());
                    cameraDataHolder.playStartParams.put("videoPort", connectionManager.getVideoPort());
                    cameraDataHolder.playStartParams.put("soundPort", connectionManager.getAudioPort());
                    sendCommand(10103, cameraDataHolder.playStartParams);
                    // The relay limit timer starts as soon as the request is sent, not when the
                    // reply arrives.
                    hdcamSettings.startRelayLimitTimer();
                    break;
                }
                case HDCAM_REC_PLAY_CONTROL: {
                    requestPlayControl();
                    break;
                }
                case HDCAM_REC_PLAY_STOP: {
                    sendCommand(10105, null);
                    stopRelayTimers();
                    break;
                }
            	case HDCAM_REC_FINISH: {
            		viewController.setView(ScreenId.HNC800_HDCAM_RECORDING_LIST);
                    break;
                }

                case HDCAM_GET_STATUS: {
                    sendDecodeStatus();
                    break;
                }
                case HDCAM_START_PLAYBACK_SUCCESS:
                    viewController.notifyPlaybackStarted();
                    break;
                // Only this event and HD_CAMERA_DISP return a result other than NOT_CHANGE.
                case CAMERA_TO_HOME:
                    viewController.setView(ScreenId.START_HOME);
                    return ScreenResult.HOME;
                default:
                    CameraLogger.logInfo("Invalid case.");
                    break;
        	}
        }
        catch (JSONException e) {
			e.printStackTrace();
			viewController.showCommonErrorDialog(10001, "eventUiCamera() error. VIEW_ITEM : " + ev);
        }
        return ScreenResult.NOT_CHANGE;
	}
	
	/**
	 * Ends the session only while a home or relay connection exists: streaming stops, live stop
	 * 10101 is sent, open activities are finished, and cleanup then depends on the current
	 * activity. It returns HOME in that case and NOT_CHANGE otherwise.
	 */
	public ScreenResult onSessionEnd() {
		ScreenResult result = ScreenResult.NOT_CHANGE;
		if(connectionManager.isHomeConnected() || connectionManager.isRelayConnected()) {
	        connectionManager.stopStreaming();
			sendCommand(10101, null);

			if (viewController.hasStartActivity()) {
                viewController.finishAllActivities();
                viewController.finishStartActivity();
            }

            Class<?> activity = viewController.getCurrentActivityClass();
			if(activity == HNC800HdcamActivity.class) {
	        	connectionManager.executeDisconnect();
            }
            else if(activity == HNC800SmartRecordingConfigureTriggerActivity.class) {
                ;
            }
			else if (activity ==  HNC800HdcamRecordingDateListActivity.class) {
                // From the date list activity the camera lock is released, the state timer stopped
                // and cached camera info dropped.
                sendCommand(10124, null);
                modelInterface.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
			    recordingDataStore.setCameraInfo((JSONObject) null);
            }
			else if (activity == HNC800HdcamRecordingListActivity.class
					|| activity == HNC800HdcamRecordingPlayActivity.class) {
			}
			else if (activity == HNC800HdcamDeregistrationSelectActivity.class) {
				;
            }
            else {
                modelInterface.stopTimer(TIMER_TYPE.CAMERA_STATE_UPDATE);
                recordingDataStore.setCameraInfo((JSONObject) null);
            }
			result = ScreenResult.HOME;
		}
		return result;
	}
	
	/**
	 * The result value is ignored; the stream restarts as live view on the HD camera screen and as
	 * recording playback everywhere else.
	 */
	@Override
	public ScreenResult onHnc800VpqRequestCallback(int result) {
        if(viewController.getScreenState() == ScreenId.HNC800_HD_CAMERA) {
        	viewController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
        }
        else {
        	viewController.selectTab(UiEvent.HDCAM_REC_PLAY_START);
        }
		return ScreenResult.NOT_CHANGE;
	}

    /**
     * Sends the registration request 10106 used by the info polling loop; it is skipped while
     * quick access is enabled.
     */
    protected void checkRegistration() {
        if (hdcamSettings.isQuickAccessEnabled()) {
            CameraLogger.logTrace("During the firmware update. Request Code:10106");
            return;
        }
        sendCommand(10106, null);
    }

    /**
     * First step of loading the date list: 10109 with the stored date list parameters.
     */
    protected void resolveChangePasswordState() {
        sendCommand(10109, cameraDataHolder.dateListParams);
    }

    /**
     * Second step of the date list: 10110, whose reply is cached as the date list.
     */
    protected void requestUpnpSettings() {
        sendCommand(10110, null);
    }

    /**
     * Marks a delete pending so the 10114 result reloads the date list.
     */
    protected void requestDeleteAllDates() {
        deleteListPending = true;
        sendCommand(10112, null);
    }

    /**
     * A delete is pending only when started from the recording list or playback screen.
     */
    protected void requestDeleteSelectedDates() {
        deleteListPending = viewController.getScreenState() == ScreenId.HNC800_HDCAM_RECORDING_LIST
                || viewController.getScreenState() == ScreenId.HNC800_HDCAM_REC_PLAY;
        sendCommand(10113, cameraDataHolder.deleteDateParams);
    }

    /**
     * Result query for date deletion; its reply decides between reloading and a plain data-changed
     * notice.
     */
    protected void requestDeleteDateResult() {
        sendCommand(10114, null);
    }

    /**
     * Sends 10116 with recordingListParams; its reply leads to 10117, which fetches the entries.
     */
    protected void requestRecordingList() {
        sendCommand(10116, cameraDataHolder.recordingListParams);
    }

    protected void requestRecordingListResult() {
        sendCommand(10117, null);
    }

    /**
     * Sets the pending flag and sends 10113 with the date delete parameters, so its reply follows
     * the date delete path.
     */
    protected void requestDeleteAllRecordings() {
        deleteListPending = true;
        sendCommand(10113, cameraDataHolder.deleteDateParams);
    }

    /**
     * Clearing the flag lets the 10121 reply look at the cached file list instead of reloading the
     * date list.
     */
    protected void requestDeleteSelectedRecordings() {
        deleteListPending = false;
        sendCommand(10120, cameraDataHolder.deleteRecordingParams);
    }

    protected void requestDeleteRecordingResult() {
        sendCommand(10121, null);
    }

    /**
     * Sends playback control 10104 with playControlParams; a 710 result on it passes to the view.
     */
    protected void requestPlayControl() {
        sendCommand(10104, cameraDataHolder.playControlParams);
    }

    /**
     * Resets the session and preference singletons before the base class handles the exit.
     */
    @Override
	public ScreenResult onExitHmdect() {
        AppSession.getInstance().reset();
        AppPreferences.getInstance().reset();
		ScreenResult result = super.onExitHmdect();
		return result;
	}

}
