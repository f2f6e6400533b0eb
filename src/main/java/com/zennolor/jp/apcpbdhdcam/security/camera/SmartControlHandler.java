/*
 * Drives the smart-control screens of the camera app: it sends the HTTP request for the current
 * screen state, handles the response, picks the back-key destination and releases a held resource
 * lock on teardown. In the SMART_CONTROL state, onHttpRequest first asks for a resource lock and
 * sends request 608 only once the lock is held. It marks smart control active before sending, and
 * onResponse clears that flag when 608 answers.
 */
package com.zennolor.jp.apcpbdhdcam.security.camera;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.ResourceControl;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlInfoActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.smartcontrol.SmartControlTriggeredSensor;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SmartControlHandler extends BaseApiHandler {
	/**
	 * Lock state that gates request 608 and is released in onDestroy.
	 */
	protected ResourceControl resourceControl = ResourceControl.getInstance();

	@Override
	public ScreenResult getScreenType() {
		return ScreenResult.SMART_CONTROL;
	}

	@Override
	public ScreenResult onResponse(int httpStatus, int method, int req, JSONObject jsonObject, UiEvent uiEvent) {
		CameraLogger.logTrace("httpStatus:" + httpStatus);

		viewManager.clearProgress();


		// Cleared whatever the status, so a failed 608 does not leave the flag set.
		if (req == 608) {
			cameraSettings.setSmartControlActive(false);
		}


		// On a non-200 status, an error dialog is shown and -1 with no data is dispatched, so the
		// receiver sees a failure.
		if (httpStatus != 200) {
			ViewManager.TransitionRequest request;
			request = new ViewManager.TransitionRequest(R.string.setting_error,
					R.string.setting_communication_error,
					new ViewManager.TransitionParams(R.string.ok));
			viewManager.postTransition(request);

			viewManager.dispatchResult(req, -1, null, uiEvent);

		} else {
			if (jsonObject != null) {
				try {
					// JSONObject.get throws rather than returning null when the key is missing, so
					// a response without "result" lands in the catch and still reaches dispatch.
					if(jsonObject.get("result") != null) {
						CameraLogger.logTrace("Responce Result:" + jsonObject.getInt("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(method == 1) {
					if(req == 708) {
						cameraSettings.applySmartControl(jsonObject);
					}
				}
				viewManager.dispatchResult(req, httpStatus, jsonObject, uiEvent);
			} else {
				CameraLogger.logTrace("Responce Data is Null!!");
				// A 200 with no body is reported as -1, like a failed status.
				viewManager.dispatchResult(req, -1, null, uiEvent);
			}
		}

		return ScreenResult.NOT_CHANGE;
	}

	@Override
	public ScreenResult onBack() {
		// Defaults to home when the current activity matches none of the three; from the
		// triggered-sensor screen back goes to info, from info to the main smart-control screen.
		ScreenResult stateKey = ScreenResult.HOME;
		ScreenId viewKey = ScreenId.START_HOME;
		if (viewManager.getCurrentActivityClass() == SmartControlTriggeredSensor.class) {
			stateKey = ScreenResult.SMART_CONTROL;
			viewKey = ScreenId.SMART_CONTROL_INFO;
		} else if (viewManager.getCurrentActivityClass() == SmartControlInfoActivity.class) {
			stateKey = ScreenResult.SMART_CONTROL;
			viewKey = ScreenId.SMART_CONTROL;
		} else if (viewManager.getCurrentActivityClass() == SmartControlActivity.class) {
			stateKey = ScreenResult.HOME;
			viewKey = ScreenId.START_HOME;
		}
		CameraLogger.logTrace("viewKey:" + viewKey + ", stateKey:" + stateKey +", currentActivity:"+viewManager.getCurrentActivityClass());
		viewManager.setView(viewKey);
		return stateKey;
	}

	@Override
	public ScreenResult onHttpRequest() {
		int reqCode = 0;
		JSONObject params = null;
		switch (viewManager.getScreenState()) {
		case SMART_CONTROL:
			viewManager.resetSetupIfNeeded();
			// The resource must be locked before the request can be sent
			if(!resourceControl.isResourceLocked()) {
				try {
					// Returns without sending; 608 goes out only on a later call that finds the
					// lock held.
					resourceControl.requestResourceControl(5, UiEvent.HTTP_REQUEST);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ScreenResult.NOT_CHANGE;
			} else {
				reqCode = 608;
				cameraSettings.setSmartControlActive(true);
				break;
			}
		case SMART_CONTROL_INFO:
			reqCode = 609;
			// Only the info request carries a body, built from the current settings; the others
			// send null.
			params = cameraSettings.getSmartControlInfo();
			break;
		case SMART_CONTROL_SENSOR:
			reqCode = 708;
			break;
		default:
			return ScreenResult.NOT_CHANGE;
		}
		CameraLogger.logTrace("reqCode:" + reqCode);
		try {
			networkController.sendRequest(0, reqCode, params, (UiEvent) null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  ScreenResult.NOT_CHANGE;
	}

	@Override
	public ScreenResult onDestroy() {
		// The lock is released on teardown only if it is held and the state is not INITIAL_HMDECT.
		if (viewManager.getScreenState() != ScreenId.INITIAL_HMDECT) {
			if(resourceControl.isResourceLocked()) {
				try {
					resourceControl.requestResourceControl(6, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return super.onDestroy();
	}
}
