/*
 * Provides the shared base for the HD-camera settings screens. Subclasses override the empty hook
 * methods and reuse the shared dialog tracking, WebSocket result routing, remote login and connect
 * handling, camera and base-unit listing, surface sizing and click debouncing. A WebSocket reply
 * enters through handleWebSocketResult, which turns it into a result code. handleLoginResult then
 * consumes the login and camera-info request codes itself and forwards everything else to
 * onWebSocketResult. Two tag fields let the dismiss methods find the currently shown dialog and
 * please-wait dialog again by fragment tag. onAttach must run before any method that touches
 * settingActivity or the disabled text color.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.network.VideoViewHolder;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.cloud.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.app.FeatureMapProvider;
import com.zennolor.jp.apcpbdhdcam.security.util.status.StatusHolder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.DialogConfig;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each subclass must name its screen through getSettingItem; the remaining hooks default to doing
 * nothing, so a subclass overrides only the events it reacts to.
 */
public abstract class BaseSettingFragment extends Fragment implements View.OnClickListener {
	protected HdcamerasSettingActivity settingActivity;
	protected ViewManager viewController;
	protected CameraSettings settingsStore;
	protected NetworkController networkManager;
	protected Handler handler;
	/**
	 * Holds the title of the last dialog shown through showDialog, which is also used as its
	 * fragment tag. An empty or null value means no dialog is tracked, and it is reset to "" after
	 * a successful dismissal.
	 */
	public String dialogTag;
	/**
	 * Tracks the please-wait dialog separately from dialogTag, so dismissing an ordinary dialog
	 * never closes the progress dialog. It is null until the first please-wait is shown and ""
	 * after a dismissal.
	 */
	private String progressDialogTag;
	protected SurfaceView surfaceView;
	protected VideoViewHolder streamClient;
	protected FrameLayout surfaceContainer;

	/**
	 * Stays zero until onAttach loads it from resources, so disableView must not run before
	 * attachment.
	 */
	private int disabledTextColor;

	/**
	 * Static, so the 500 ms click debounce is shared by every settings fragment rather than kept
	 * per screen.
	 */
	private static long lastClickTime = 0l;

	/**
	 * The Handler binds to the Looper of the thread that constructs the fragment.
	 */
	public BaseSettingFragment() {
		this.viewController = ViewManager.getInstance();
		this.settingsStore = CameraSettings.getInstance();
		this.networkManager = NetworkController.getInstance();
		this.handler = new Handler();

		this.surfaceView = null;
		this.streamClient = null;
		this.surfaceContainer = null;
	}

	public abstract HdcamerasSettingActivity.SettingScreen getSettingItem();
	protected void onSettingLoad() {
	}

	public void onSettingEvent(HttpRequest param) {
	}

	public void onSettingShow() {
	}

	public void onSettingRefresh() {
	}

	public boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	public void onSettingUpdate() {
	}

	public void onSettingHide() {
	}

	public void onSettingEnter() {
	}

	public void onSettingExit() {
	}

	/**
	 * Only a TextView gets the disabled color, but any view loses its click listener.
	 */
	protected void disableView(View v) {
		if ((v instanceof TextView)) {
			((TextView) v).setTextColor(this.disabledTextColor);
		}
		v.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Shows the please-wait dialog, then sends request 30315 with the in-use camera number. If the
	 * JSON put fails, an empty body is still sent. The reply is handled in handleLoginResult,
	 * which dismisses the progress dialog.
	 */
	protected void requestCameraInfo() {
		showPleaseWait();
		JSONObject body = new JSONObject();
		try {
			body.put("cameraNo", this.settingsStore.getInUseCameraNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRequest(30315, body);
	}

	protected void onWebSocketResponse(WebSocketMessage response) {
	}

	/**
	 * Turns a reply into one result code: -1 when the WebSocket itself failed, otherwise the JSON
	 * "result" value, falling back to 2 when the JSON or its key is missing. For example,
	 * WebSocket result 0 with body {"result":0} gives 0, and WebSocket result 5 gives -1. The
	 * method is final, so subclasses receive results through onWebSocketResult instead.
	 */
	final protected void handleWebSocketResult(WebSocketMessage response) {
		int requestResult = -1;
		if (response.getWebsocketResult() == 0) {
			requestResult = 2;
			JSONObject data = response.getRequestJson();
			if (data != null) {
				try {
					requestResult = data.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
        // Replies already consumed by the login and camera-info handling are not forwarded to the
        // subclass.
        if (handleLoginResult(response, requestResult)) {
            onWebSocketResult(response, requestResult);
        }
	}

    protected void onWebSocketResult(WebSocketMessage response, int requestResult) {

	}

	/**
	 * Returns false when the reply was consumed here. Code 30103 (login) is always consumed:
	 * success closes the dialog and calls onRemoteLoginStart, and failure shows an error. Code
	 * 30315 always closes the progress dialog; a result of 0 moves on to the remote-connect-next
	 * screen, while a nonzero result is passed on to the subclass.
	 */
	private boolean handleLoginResult(WebSocketMessage response, int requestResult) {
		switch (response.getRequestCode()) {
			case 30103:
				if (requestResult == 0) {
					dismissDialog();
					onRemoteLoginStart();
				} else {
					handleRemoteLoginFailure(requestResult);
				}
				return false;
			case 30315:
				dismissProgressDialog();
                if (requestResult != 0) {
                    return true;
                }
                goToRemoteConnectNext();
				return false;
		}
		return true;
	}

	protected void onRemoteLoginStart() {
	}

	/**
	 * Maps the failure code to a dialog: 400 shows DIA006, 401 shows DIA034 and resumes the view
	 * listeners, and any other code shows common error 1.
	 */
	private void handleRemoteLoginFailure(int requestResult) {
		CameraLogger.logTrace("remote login failed result:" + requestResult);

		dismissProgressDialog();
		switch (requestResult) {
			case 400:
				showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA006_LOGIN_PASS_ERROR));
				return;
			case 401:
				showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA034_LOGIN_PASSMISS_ERROR));
				this.viewController.notifyListenersResume();
				return;
		}
		this.viewController.showCommonErrorDialog(1, "Login failed.");
	}

	protected void onWebSocketError(WebSocketMessage response) {
	}

	protected void onStatusUpdate(UpdateStatus status) {
	}

	protected void onUpdateStatusChanged(UpdateStatus status) {
	}

	/**
	 * Every request is addressed to the base id currently held in the settings store; a null body
	 * is passed through as is, as connectBaseUnit does.
	 */
	protected void sendRequest(int requestCode, JSONObject requestBody) {
		this.viewController.createRequestWithData(this.settingsStore.getBaseVianaId(), requestCode, requestBody);
	}

	protected void onTagEvent(String cmd) {
	}

	public void onIntEvent(int param) {
	}

	protected void onMessage(String msg) {
	}

	protected void onErrorText(String e) {
	}

	protected void onStringChanged(String newVal) {
	}

	protected void onNameChanged(String newName) {
	}

	protected void onStringIntChanged(String param, int newVal) {
	}

	protected void onBooleanChanged(boolean isChecked) {
	}

	protected void onDialogAction(DialogInterface dialog, int type, int action, ViewManager.TransitionParams params) {

	}

	protected void onDialogMessage(String message) {

	}

	public void onSsidListUpdated(boolean result) {
		CameraLogger.logTrace("onSsidListUpdateResult: result = " + result);
		
	}

	public void onDialogType(HdcamerasDialogFactory.DialogType type) {
	}

	/**
	 * Overwrites dialogTag with the new title without dismissing a dialog tracked under the
	 * previous tag, so only the latest dialog can be found by the dismiss methods.
	 */
	public void showDialog(DialogConfig dialogPresenter) {
		this.dialogTag = dialogPresenter.getTitle();
		new DialogPresenter(getActivity(), dialogPresenter).show();
		CameraLogger.logTrace("show dialog tag : " + this.dialogTag);
	}

	/**
	 * The base implementation always answers false.
	 */
	public boolean canDialogDisplayed(String title) {
		CameraLogger.logTrace("SettingBase canDialogDisplayed check for " + title);

		return false;
	}

	//dismiss dialog only
	public void dismissDialog() {
		// The tag is cleared only when the fragment is found and still showing; otherwise it is
		// kept, so a later call can retry the lookup.
		if(TextUtils.isEmpty(dialogTag))
			return;

		// The cast assumes that whatever fragment carries this tag is a DialogFragment.
		DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(this.dialogTag);
		if (dialogFragment != null && dialogFragment.getShowsDialog()) {
			dialogFragment.dismissAllowingStateLoss();
			CameraLogger.logTrace("dismiss dialog tag : " + this.dialogTag);
			this.dialogTag = "";
		}
	}

	/**
	 * Requires settingActivity, so it can only run after onAttach.
	 */
	protected void attachSurfaceView() {
		this.settingActivity.setPreviewSurface(this.surfaceView);
		this.settingActivity.delayAdjustSurfaceViewSize();
	}

	// Sizes the surface view to the stream's aspect ratio and returns matching layout params
	public LinearLayout.LayoutParams adjustSurfaceViewSize() {
		// Returns null when there is no surface, no holder, or no attached activity. The stream's
		// width and height are both used as divisors, so they must be nonzero.
		if (this.surfaceView != null && this.surfaceView.getHolder() != null && this.settingActivity != null) {
			CameraLogger.logDebug("[HD_CAMERA_LOG]adjustSurfaceViewSize");
			Display display = this.settingActivity.getWindowManager().getDefaultDisplay();
			Point displaySize = new Point();
			display.getSize(displaySize);
			int width = displaySize.x;
			int displayHeight = displaySize.y;
			int videoHeight = this.networkManager.getVideoHeight();
			int videoWidth = this.networkManager.getVideoWidth();
			int height;
			if (isPortrait()) {
				Rect visibleFrame = new Rect();
				this.settingActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
				// Subtracts the top of the visible frame from the display height. For example, a
				// 1920-pixel display with a frame top of 60 gives a height of 1860; with a
				// 1280x720 stream, the width becomes 1860*1280/720 = 3306 using integer division.
				height = displayHeight - visibleFrame.top;
				width = height * videoWidth / videoHeight;
				if (width > displaySize.x * 0.0F) {
					width = (int) (displaySize.x * 0.0F);
					height = videoHeight * width / videoWidth;
				}
			} else {
				// Keeps the stream's aspect ratio at full display width. For example, a width of
				// 1920 and a 1280x720 stream give a height of 720*1920/1280 = 1080.
				height = videoHeight * width / videoWidth;
			}
			// Fixes the surface buffer to the computed size; the caller applies the returned
			// layout params to the view itself.
			this.surfaceView.getHolder().setFixedSize(width, height);
			return new LinearLayout.LayoutParams(width, height);
		}
		return null;
	}

	protected boolean isPortrait() {
		// adjustSurfaceViewSize chooses its sizing branch from this comparison of the
		// configuration orientation with the constant 2.
		return getResources().getConfiguration().orientation == 2;
	}

	/**
	 * Behaves like dismissDialog, adding one extra trace line.
	 */
	public void removeDialog() {
        if(TextUtils.isEmpty(dialogTag))
            return;

		DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(this.dialogTag);
		if ((dialogFragment != null) && (dialogFragment.getShowsDialog())) {
			CameraLogger.logTrace("removeHdcamerasCameraDialog: " + this.dialogTag);
			dialogFragment.dismissAllowingStateLoss();
			CameraLogger.logTrace("dismiss dialog tag : " + this.dialogTag);
			this.dialogTag = "";
		}
    }

    /**
     * Same lookup and clearing rules as dismissDialog.
     */
    public void dismissCurrentDialog(){
        if(TextUtils.isEmpty(dialogTag))
            return;

        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(this.dialogTag);
        if (dialogFragment != null && dialogFragment.getShowsDialog()) {
            dialogFragment.dismissAllowingStateLoss();
            CameraLogger.logTrace("dismiss dialog tag : " + this.dialogTag);
            this.dialogTag = "";
        }
	}

	/**
	 * Called from onPause, so a tracked dialog is closed when the screen goes to the background.
	 */
	private void dismissDialogOnPause() {
        CameraLogger.logTrace("removeDialogOnPause: " + dialogTag);
        if(!TextUtils.isEmpty(dialogTag))
            removeDialog();
	}

	/**
	 * View listeners are resumed only on success; the dialog is dismissed either way.
	 */
	protected void dismissOnResult(boolean requestResult) {
		if (requestResult) {
			this.viewController.notifyListenersResume();
		}
		dismissDialog();
	}

	/**
	 * Records the title in progressDialogTag rather than dialogTag, so dismissProgressDialog can
	 * find this dialog later.
	 */
	protected void showPleaseWait() {
		PleaseWaitDialog dialogPresenter = new PleaseWaitDialog(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
		this.progressDialogTag = dialogPresenter.getTitle();
		new DialogPresenter(getActivity(), dialogPresenter).show();
	}

	protected void showPleaseWaitOf(PleaseWaitDialog.PleaseWaitType type) {
		PleaseWaitDialog dialogPresenter = new PleaseWaitDialog(type);
		this.progressDialogTag = dialogPresenter.getTitle();
		new DialogPresenter(getActivity(), dialogPresenter).show();
	}

	protected void dismissProgressDialog() {
		// A null tag means no please-wait dialog was ever shown from this fragment.
		if (this.progressDialogTag == null) {
			return;
        }
        DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(this.progressDialogTag);
		// Unlike dismissDialog, this checks that the underlying Dialog is actually showing, and it
		// clears the tag only after a dismissal.
		if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
			dialogFragment.dismissAllowingStateLoss();
			this.progressDialogTag = "";
		}
	}

	/**
	 * With onDialog false, the error is only logged and the user sees nothing.
	 */
	private void showErrorMessage(boolean onDialog, String message) {
		if (onDialog) {
			this.viewController.showCommonErrorDialog(1, message);
		} else {
			CameraLogger.logTrace(message);
		}
	}

	/**
	 * Lists every camera grouped by base unit: base units in ascending id order, and within each
	 * unit, cameras by camera number. For example, base units [2, 1], where unit 1 holds cameras
	 * [3, 1], yield unit 1's cameras 1 and 3 first, then unit 2's cameras.
	 */
	protected List<CameraInfo> getAllCameras() {
		List<CameraInfo> cameraList = new ArrayList();
		List<BaseUnitData> baseUnits = ModelInterface.getInstance().getBaseInfos(true);
		Collections.sort(baseUnits, new Comparator<BaseUnitData>() {
			public int compareById(BaseUnitData o1, BaseUnitData o2) {
				// The subtraction comparator relies on ids being small enough that their
				// difference cannot overflow an int.
				return o1.getId() - o2.getId();
			}

			public int compare(BaseUnitData o1, BaseUnitData o2) {
				return compareById(o1, o2);
			}
		});

		for (BaseUnitData baseUnit : baseUnits) {
			CameraInfo[] infos = getCamerasForBaseUnit(baseUnit.getId());
			if ((infos != null) && (infos.length != 0)) {
				// Arrays.asList is backed by infos, so sorting this list reorders that array
				// itself.
				List<CameraInfo> cameras = Arrays.asList(infos);
				Collections.sort(cameras, new Comparator<CameraInfo>() {
					public int compareByCameraNo(CameraInfo o1, CameraInfo o2) {
						return o1.getCameraNo() - o2.getCameraNo();
					}

					public int compare(CameraInfo o1, CameraInfo o2) {
						return compareByCameraNo(o1, o2);
					}
				});
				cameraList.addAll(cameras);
			}
		}
		CameraLogger.logTrace("getAllCameraList, size = " + cameraList.size());
		return cameraList;
	}

	/**
	 * Returns null when the base number has no id string; otherwise returns whatever the store
	 * holds for that id.
	 */
	protected CameraInfo[] getCamerasForBaseUnit(int baseNo) {
		String baseVianaId = this.settingsStore.getBaseNumberString(baseNo);
		if (baseVianaId == null) {
			return null;
		}

		return this.settingsStore.getCameraArray(baseVianaId);
	}

	/**
	 * Base units are sorted by id, and each is mapped to its stored information. There is no null
	 * check, so the list can hold null entries and its size always equals the number of base
	 * units.
	 */
	protected List<BaseInformation> getAllBaseStations() {
		List<BaseInformation> baseStationList = new ArrayList();
		List<BaseUnitData> baseUnits = ModelInterface.getInstance().getBaseInfos(true);
		Collections.sort(baseUnits, new Comparator<BaseUnitData>() {
			public int compareById(BaseUnitData o1, BaseUnitData o2) {
				return o1.getId() - o2.getId();
			}

			public int compare(BaseUnitData o1, BaseUnitData o2) {
				return compareById(o1, o2);
			}
		});
		for (BaseUnitData baseUnit : baseUnits) {
			BaseInformation baseInformation = this.settingsStore.getBaseInformationData(this.settingsStore.getBaseNumberString(baseUnit.getId()));
			baseStationList.add(baseInformation);
		}
		CameraLogger.logTrace("getAllBaseStation, size = " + baseStationList.size());

		return baseStationList;
	}

	/**
	 * Keeps only base units that have stored information and for which isCameraWithoutBaseStation
	 * is false.
	 */
	protected List<BaseInformation> getAllAccessPoints() {
		List<BaseInformation> accessPoints = new ArrayList();

		List<BaseUnitData> baseInfos= ModelInterface.getInstance().getBaseInfos(true);
		Collections.sort(baseInfos, new Comparator<BaseUnitData>() {
			public int compareById(BaseUnitData o1, BaseUnitData o2) {
				return o1.getId() - o2.getId();
			}

			public int compare(BaseUnitData o1, BaseUnitData o2) {
				return compareById(o1, o2);
			}
		});
		for (BaseUnitData baseInfo : baseInfos) {
			String baseViannaId = this.settingsStore.getBaseNumberString(baseInfo.getId());
			BaseInformation baseStation = this.settingsStore.getBaseInformationData(baseViannaId);

			if ((baseStation != null) && (!this.settingsStore.isCameraWithoutBaseStation(baseStation.getBaseVianaId()))) {
                accessPoints.add(baseStation);
			}
		}

		CameraLogger.logTrace("getAllAccessPoint, size = " + accessPoints.size());
		return accessPoints;
	}

	/**
	 * Builds and sorts the whole camera list just to test whether it is empty.
	 */
	protected boolean hasCameras() {
		return getAllCameras().size() > 0;
	}

	/**
	 * Returns true at the first base unit whose id reports as connected; returns false when there
	 * are no base units.
	 */
	protected boolean hasConnectedBaseUnit() {
		NetworkController networkController = NetworkController.getInstance();
		List<BaseUnitData> baseInfos = ModelInterface.getInstance().getBaseInfos(true);
		for (BaseUnitData baseUnit : baseInfos) {
			String baseViannaId = this.settingsStore.getBaseNumberString(baseUnit.getId());
			if (networkController.isDeviceConnected(baseViannaId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A camera counts as pending when its status is not 1, its base is connected, and no firmware
	 * update status is recorded for that base.
	 */
	protected boolean hasPendingCamera() {
		NetworkController networkController = NetworkController.getInstance();
		for (CameraInfo info : getAllCameras()) {
			if ((info != null) && (info.getCameraStatus() != 1) && (networkController.isDeviceConnected(info.getBaseVianaId())) && (FirmwareUpdateManager.getInstance().getStatus(info.getBaseVianaId()) == null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A base unit counts as pending when it is connected and has no firmware update status
	 * recorded.
	 */
	protected boolean hasPendingBaseStation() {
		NetworkController networkController = NetworkController.getInstance();
		List<BaseUnitData> baseInfos = ModelInterface.getInstance().getBaseInfos(true);
		for (BaseUnitData baseUnit : baseInfos) {
			String vianaId = this.settingsStore.getBaseNumberString(baseUnit.getId());
			if ((networkController.isDeviceConnected(vianaId)) && (FirmwareUpdateManager.getInstance().getStatus(vianaId) == null)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies the same connected-and-no-update-status test to the store's access point list
	 * instead of the base units.
	 */
	protected boolean hasPendingAccessPoint() {
		NetworkController networkController = NetworkController.getInstance();
		List<BaseInformation> accessPoints = CameraSettings.getInstance().getAccessPointList();
		for (BaseInformation accessPoint : accessPoints) {
			String vianaId = accessPoint.getBaseVianaId();
			if ((networkController.isDeviceConnected(vianaId)) && (FirmwareUpdateManager.getInstance().getStatus(vianaId) == null)) {
				return true;
			}
		}
		return false;
	}

	protected void changeSettingItem(HdcamerasSettingActivity.SettingScreen next) {
		CameraLogger.logTrace("Slider [2123_52456] log changeFragment start item :" + next);
		this.settingActivity.navigateTo(next);
	}

	/**
	 * The id compared against type comes from getBaseViannaId when no base is in use (-1), and
	 * from getBaseVianaId otherwise. Error 43 is shown only when the ids match and the status
	 * state is PROCESSING.
	 */
	protected void handleDisconnect(String type) {
		String baseNumber = "";
		if (this.settingsStore.getInUseBaseNo() == -1) {
			baseNumber = this.settingsStore.getBaseViannaId();
		} else {
			baseNumber = this.settingsStore.getBaseVianaId();
		}

		if (TextUtils.equals(type, baseNumber)) {
			if (isProcessing()) {
				CameraLogger.logTrace("Disconnect in Streaming.");
				ViewManager.getInstance().showCommonErrorDialog(43, "base station dissconnection.");
			}
		}
	}

	/**
	 * Builds and loads a new StatusHolder on every call, so the state is always read fresh.
	 */
	private boolean isProcessing() {
		FeatureMapProvider provider = new FeatureMapProvider();
		StatusHolder holder = new StatusHolder(provider);
		holder.load();
		return StatusHolder.State.PROCESSING == holder.getState();
	}

	protected boolean checkResponse(WebSocketMessage response) {
		return checkResponseError(response, true);
	}

	/**
	 * Returns true for any error. A WebSocket failure shows its code. A reply without a readable
	 * "result" counts as result 2 and is reported. Result 701 records the device id and shows
	 * error 44 even when onDialog is false.
	 */
	protected boolean checkResponseError(WebSocketMessage response, boolean onDialog) {
		boolean retValue = false;
		if (response.getWebsocketResult() != 0) {
			StringBuilder message = new StringBuilder(144);
			message.append("Web Socket connection error.");
			message.append(" [");
			message.append("WebSocketResult:").append(response.getWebsocketResult());
			message.append("]");
			showErrorMessage(onDialog, message.toString());
			retValue = true;
		} else {
			int result = 2;
			JSONObject responseJson = response.getRequestJson();
			if (responseJson != null) {
				try {
					result = responseJson.getInt("result");
				} catch (JSONException e) {
					CameraLogger.logError("[result] not found in JSON.",e );
				}
			}
			if (result != 0) {
				if (result == 701) {
					CameraSettings.lastDeviceId = response.getDeviceId();
					this.viewController.showCommonErrorDialog(44, "Camera not respnse.");
				} else {
					StringBuilder message = new StringBuilder();
					message.append("Web Socket request error.");
					message.append(" [");
					message.append("Result:").append(result);
					message.append("]");
					showErrorMessage(onDialog, message.toString());
				}

				retValue = true;
			}
		}
		return retValue;
	}

	/**
	 * The uid is sent as the request code, with no body.
	 */
	protected void connectBaseUnit(int uid) {
		sendRequest(uid, null);
	}

	protected void showConnectionConfirm() {
		HdcamerasDialogBuilder config = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP020_REMOTE_CONFIRM_CONNECTION);
		showDialog(config);
	}

	/**
	 * Reacts according to the tracked dialog's tag. A positive button on the remote-login dialog
	 * closes it and shows please-wait. Any button on DIA006 reopens the login dialog. DIA034 stops
	 * the bitrate check. Any other tag is ignored.
	 */
	public void onClick(DialogInterface dialog, int which) {
        if(TextUtils.isEmpty(dialogTag))
            return;

		DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag(this.dialogTag);
        if (dialogFragment == null || !dialogFragment.getShowsDialog())
            return;

		String tagName = this.dialogTag;

		if (HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN.name().equals(tagName)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				dismissDialog();

				showPleaseWait();
			}
		} else {
			if (HdcamerasDialogFactory.DialogType.DIA006_LOGIN_PASS_ERROR.name().equals(tagName)) {
				HdcamerasDialogBuilder config = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN);
				showDialog(config);
			} else {
				if (!HdcamerasDialogFactory.DialogType.DIA034_LOGIN_PASSMISS_ERROR.name().equals(tagName))
					return;
				this.settingActivity.stopBitrateCheck();
			}
		}
	}

	/**
	 * With auto login enabled, stores the saved password as JSON, sets connect type -1 and starts
	 * the login event, returning early. Otherwise, any tracked dialog is dismissed and the
	 * remote-login dialog is shown, whether or not the app is in the foreground. If building the
	 * JSON fails, the dialog is dismissed and nothing else happens.
	 */
	protected void handleRemoteConnectSuccess() {
		CameraLogger.logTrace("remote connect success");

		if (this.settingsStore.isAutoLoginEnabled()) {
			try {
				CameraLogger.logTrace("[AutoLogin]Login Request...");
				this.settingsStore.setConnectType(-1);
				String loginPassword = this.settingsStore.getLoginPassword(this.settingsStore.getSelectedBaseNumber());
				JSONObject requestJsonObject = new JSONObject();
				requestJsonObject.put("loginPassword", loginPassword);
				this.settingsStore.setCameraInfo(requestJsonObject);
				this.viewController.selectTab(UiEvent.START_LOGIN);
				return;
			} catch (JSONException e) {
				dismissDialog();
				CameraLogger.logError("auto login err",e );
			}
		} else {
			if (!(this.settingsStore.isTopActivityInApp(false)) || !(this.viewController.isScreenReceiverIdle())) {
				dismissDialog();
				CameraLogger.logTrace("wait background [to login]");
			}
			CameraLogger.logTrace("To Login-Dialog");
			dismissDialog();
			HdcamerasDialogBuilder config = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP023_REMOTE_LOGIN);
			showDialog(config);
		}
	}

	/**
	 * Mode 0 with subResult -4 shows nothing, and subResult 1230 in any other case shows DIA017.
	 * In mode 2, only rest values 0, 4 and 5 show DIA053; for example, rest 3 shows nothing. In
	 * mode 1, subResult -5 shows DIA061 and anything else shows DIA053. In other modes, subResult
	 * 0 shows nothing and anything else shows DIA053.
	 */
	protected void handleRemoteConnectFailure(int connectMode, int subResult, int rest) {
		CameraLogger.logTrace("remote connect failed");
		dismissDialog();
		if ((connectMode == 0) && (subResult == -4)) {
			return;
		}

		if (subResult == 1230) {
			showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
			return;
		}

		HdcamerasDialogFactory dialog;
		if (connectMode == 2) {
			switch (rest) {
				case 0:
				case 4:
				case 5:
					dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER);
					break;
				default:
					return;
			}
		} else {
			if (connectMode == 1) {
				if (subResult == -5) {
					dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA061_OUTSIDE_HOME_ERROR_FACTOR_PORTFOWARD_NG);
				} else {
					dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER);
				}
			} else {
				if (subResult == 0) {
					return;
				}
				dialog = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA053_OUTSIDE_HOME_ERROR_FACTOR_OTHER);
			}
		}
		showDialog(dialog);
	}

	protected void onConnectionReady() {
	}

	protected void goToRemoteConnectNext() {
        // The in-use selection is copied to the user selection only when both a base and a camera
        // are in use.
        if ((this.settingsStore.getInUseBaseNo() != -1) && (this.settingsStore.getInUseCameraNo() != -1)) {
            this.settingsStore.copyInUseToUser();
        }
		this.viewController.selectTab(UiEvent.HDCAMERAS_SETTING_REMOTE_CONNECT_NEXT_VIEW);
	}

	public void startLiveView() {
		// Same copy rule as goToRemoteConnectNext, done before starting the live view.
		if ((this.settingsStore.getInUseBaseNo() != -1) && (this.settingsStore.getInUseCameraNo() != -1)) {
			this.settingsStore.copyInUseToUser();
		}
		this.viewController.selectTab(UiEvent.CAMERA_LIST_START_LIVE);
	}

	protected void onRefresh() {
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host activity is not an
		// HdcamerasSettingActivity.
		this.settingActivity = ((HdcamerasSettingActivity) activity);
		this.disabledTextColor = getResources().getColor(R.color.hmdect_text_disable);

		super.onAttach(activity);
	}

    /**
     * Debounces clicks by 500 ms across all settings fragments. For example, a click at t=1000 is
     * accepted, one at 1400 is rejected without moving the stored time, and one at 1600 is
     * accepted.
     */
    protected static boolean isClickEvent() {
        long currentTime = System.currentTimeMillis();
        CameraLogger.logTrace("Slider [2123_52456] log isClickEvent time: " + currentTime);
        CameraLogger.logTrace("Slider [2123_52456] log isClickEvent mOldClickTime = " + lastClickTime);
        if (currentTime - lastClickTime < 500l) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action, menu);
	}

	@Override
	public void onDestroyView() {
		// Uses settingActivity and getView(), so it relies on the fragment having been attached
		// and having created its view.
		InputMethodManager imm = (InputMethodManager) this.settingActivity.getSystemService("input_method");
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		dismissProgressDialog();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		CameraLogger.logTrace("BaseSetting Fragment onPause()");
		// Closes both the tracked dialog and the please-wait dialog, so neither is left over the
		// screen once it pauses.
		dismissDialogOnPause();
		dismissProgressDialog();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Both menu items come from R.menu.action, inflated in onCreateOptionsMenu, so they must
		// exist there or findItem returns null.
		menu.findItem(R.id.action_debug).setVisible(false);
		menu.findItem(R.id.action_test_voice_quality_alarm).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onStop() {
		super.onStop();
		CameraLogger.logTrace("BaseSetting Fragment onStop()");
		// Resetting the shared time ensures the first click after the screen returns is never
		// rejected by the debounce.
		lastClickTime = 0l;
	}
}
