/*
 * Builds and maintains the home screen's list of base stations and HD cameras, and turns taps on
 * that list into numbered requests and screen changes. A camera-list JSON (fresh from
 * handleCameraListResponse or read back from the deviceManager cache) is merged with the stored
 * device records into cameraItems, handed to the adapter and settings, and then redrawn by
 * refreshView. Adapter callbacks write the chosen base and camera into the shared settings before
 * calling handleRequestResult, whose outcomes return through dismissWaitDialog (success) or
 * removeDialogForRequest (failure). The squareLayout and unlockPending flags carry state from the
 * tap to that later callback. onCreate resets caches, onCreateView wires the list, and onResume
 * refreshes and then calls restoreScreen to reload.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppPreferences;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.AppSession;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.WebSocketMessage;
import com.zennolor.jp.apcpbdhdcam.security.util.app.HmdectLauncher;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.PleaseWaitDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.ConnectingDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.HdcamerasDialogBuilder;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.LullabySettingDialog;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasBaseFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasToolbarFragment;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.GoogleMapSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.SequenceRunner;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.sequence.TutorialSequence;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three adapters, so the adapter's row, camera and preset callbacks all
 * land on this fragment.
 */
public class HdcamerasGranTopFragment extends HdcamerasBaseFragment implements CameraListAdapter.ActionListener,
		CameraListAdapter2.CameraItemListener, PresetListAdapter.PresetListener {

	/**
	 * The RecyclerView of base stations and cameras; its first child is measured in onResume and
	 * its scroll position drives the toolbar title.
	 */
	private RecyclerView cameraList;
	private CameraListAdapter cameraAdapter;
	private ImageView hnsAppIcon;
	private ImageView dropboxAppIcon;
	/**
	 * Toolbar fragment created in onCreateView; it shows the name of the row at
	 * firstVisiblePosition and owns the device selection dropdown.
	 */
	private HomeToolbarFragment deviceSelector;
	/**
	 * Stored records of device kind 1, reloaded on each loadCameraList; stays null until the first
	 * load, and findStationByMac and markDisconnectedStations search it.
	 */
	private List<ExtDeviceInfoEntry> baseStations;
	private View gradientView;
	/**
	 * Camera whose lullaby toggle was last tapped.
	 */
	private CameraInfo selectedCamera;
	/**
	 * Obtained lazily by showLullabyDialog; null means the dialog has never been requested, which
	 * isLullabyDialogShowing treats as not showing.
	 */
	private LullabySettingDialog lullabyDialog;
	/**
	 * Adapter position whose name the toolbar shows; the scroll listener keeps it updated and
	 * refreshView reuses it.
	 */
	private int firstVisiblePosition = 0;
	private View rootView;
	/**
	 * Screen Y of the first row's mode icon, measured on the first layout after each resume; the
	 * tutorial starts only when it is above 0.
	 */
	public int modeIconY = 0;
	/**
	 * restoreScreen requests the camera list while this is 0 and calls onLoginRequested otherwise.
	 */
	private int loadState = 0;
	/** AppSession instance */
	protected AppSession appSession = AppSession.getInstance();
	/** AppPreferences instance */
	protected AppPreferences appPreferences = AppPreferences.getInstance();
	/** The list of CameraItem. */
	protected List<HdCameraData> cameraItems = new ArrayList<>();
	/** Whether an unlock request is waiting for its response. */
	private boolean unlockPending = false;
	/** Whether the square position-setting help is shown instead of the bar one. */
	private boolean squareLayout = false;

	private CameraSettings cameraSettings = CameraSettings.getInstance();

	/**
	 * Handles stored stations that no longer show up in the HD camera scan. Rows with baseNumber
	 * -2 are skipped. A stored row counts as found when its MAC contains any scanned MAC as a
	 * substring. Only a missing row that is not already -1 and that is the currently selected base
	 * is changed: it is set to -1, saved, and its list item is refreshed in place. Example: the
	 * stored row "AA:BB" with base 3, no scanned MACs and selected base 3 becomes -1. Missing rows
	 * for other bases stay as they are.
	 */
	private void markDisconnectedStations(List<ExtDeviceInfoEntry> detectedStations) {
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		for (ExtDeviceInfoEntry record : baseStations) {
			if (record.baseNumber == -2) {
				continue;
			}
			boolean found = false;
			for (ExtDeviceInfoEntry scanned : detectedStations) {
				if (record.macAddress.contains(scanned.macAddress)) {
					found = true;
				}
			}
			if (!found && record.baseNumber != -1) {
				if (record.baseNumber == deviceManager.getSelectedBaseNumber()) {
					record.baseNumber = -1;
					SecurityExtDeviceInfoUtility.updateSecurityExtDeviceInfo(activity.getContentResolver(),
							record.deviceKind, record.baseNumber, record.number, record);
					HdCameraData camera = CameraListAdapter.createCameraItem(record, false, true);
					mergeCameraItem(camera);
				}
			}
		}
	}

	/**
	 * Rebuilds cameraItems from nothing, so the list must be cleared before parsing or rows would
	 * double on every refresh. Header items come first, so updateHdCameraAddresses can only match
	 * entries that parseCameraArray has already added. loadCameraList then appends stored stations
	 * and HD cameras. A null response still lists the stored stations, because only the parse and
	 * address steps return early.
	 */
	private void applyCameraList(JSONObject response) {
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		onHttpSetup();
		cameraItems.clear();
		parseCameraArray(response);
		updateHdCameraAddresses(response);
		loadCameraList(response);
		cameraAdapter.updateCameraList(cameraItems);

		settings.setCameraCards(cameraItems);
		viewManager.clearDialogState();
		refreshView(activity);
	}

	/**
	 * Matches the MAC case-insensitively, and only against items of type 5, so header rows never
	 * match.
	 */
	private boolean hasCameraNamed(String macAddress) {
		for (HdCameraData camera : cameraItems) {
			if (camera.getType() == 5) {
				if (camera.getMacAddress().compareToIgnoreCase(macAddress) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns how many header items it added, and 0 for a null response, a result other than 0, no
	 * cameraArray, or a JSONException (for example when "data" is missing). Entries with
	 * deviceStatus 0 are skipped, but the loop index still advances, so the index passed on is the
	 * entry's position in the JSON array. Example: statuses [1,0,2] add two items, built with
	 * indexes 0 and 2, and return 2.
	 */
	private int parseCameraArray(JSONObject response) {
		if (response == null) {
			return 0;
		}
		try {
			if (response.getInt("result") == 0) {
				JSONArray cameras = response.getJSONObject("data").optJSONArray("cameraArray");
				if (cameras == null) {
					return 0;
				}
				int cameraCount = 0;
				for (int index = 0; index < cameras.length(); index++) {
					JSONObject cameraJson = cameras.getJSONObject(index);
					int deviceNo = cameraJson.optInt("deviceNo");
					String deviceName = cameraJson.optString("deviceName");
					int deviceStatus = cameraJson.optInt("deviceStatus");
					HdCameraData camera = CameraListAdapter.createHeaderItem(deviceNo, deviceName, deviceStatus,
							index);
					if (camera.getDeviceStatus() == 0) {
						continue;
					}
					cameraItems.add(camera);
					cameraCount++;
				}
				return cameraCount;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Never returns null: when baseStations is null or no MAC matches case-insensitively, it
	 * returns a freshly built empty entry, so callers can read baseNumber at once.
	 */
	private ExtDeviceInfoEntry findStationByMac(String macAddress) {
		if (baseStations != null) {
			for (ExtDeviceInfoEntry station : baseStations) {
				if (station.macAddress.compareToIgnoreCase(macAddress) == 0) {
					return station;
				}
			}
		}
		return new ExtDeviceInfoEntry();
	}

	/**
	 * If no base is registered, the HMDECT app is not installed and no HD camera is registered, it
	 * switches the activity to the add-device container and stops. Otherwise it reloads the
	 * adapter from a copy of settings' camera data list, updates the toolbar title for the saved
	 * scroll position, lets the toolbar post its tutorial, and refreshes the lullaby dialog only
	 * when the state changed while it is on screen.
	 */
	private void refreshView(HdcamerasHomeActivity activity) {
		boolean hmdectInstalled = HmdectLauncher.isInstalled(activity);
		String[] registered = activity.getBaseList();
		if (registered.length < 1 && !hmdectInstalled && !HdCameraManager.getInstance().hasHdcamRegistered()) {
			applyHomeState(activity, HdcamerasHomeActivity.ContainerType.ADD_DEVICE);
			return;
		}
		if (cameraAdapter != null) {
			ArrayList items = new ArrayList<>(settings.getCameraDataList());
			cameraAdapter.setItems(items);
			cameraAdapter.notifyDataSetChanged();
		}
		if (hnsAppIcon != null) {
			ImageView dropboxIcon = dropboxAppIcon;
		}
		if (deviceSelector != null && cameraAdapter != null) {
			deviceSelector.setBaseStationTitle(cameraAdapter.getItemName(firstVisiblePosition));
		}
		if (deviceSelector != null) {
			deviceSelector.postTutorialIfNeeded();
		}
		if (settings.isLullabyStateChanged() && isLullabyDialogShowing()) {
			lullabyDialog.updateView();
		}
	}

	/**
	 * Picks how to go back to TOP. With network and a ready network manager it applies the full
	 * home state; with network that is not ready yet it only shows the container; without network
	 * it first re-enables navigation and then applies the home state.
	 */
	private void navigateToTop(HdcamerasHomeActivity activity) {
		if (viewManager.isNetworkAvailable()) {
			if (networkManager.isReady()) {
				applyHomeState(activity, HdcamerasHomeActivity.ContainerType.TOP);
				return;
			}
			activity.showContainer(HdcamerasHomeActivity.ContainerType.TOP);
			return;
		}
		activity.setNavigationEnabled(true);
		applyHomeState(activity, HdcamerasHomeActivity.ContainerType.TOP);
	}

	/**
	 * Only runs for result 0. For each hdCameraArray entry whose MAC is already a type-5 item, it
	 * pushes MAC, IP address and name to deviceManager; with org.json, optString yields "" for
	 * missing keys.
	 */
	private void updateHdCameraAddresses(JSONObject response) {
		if (response == null || response.optInt("result") != 0) {
			return;
		}
		try {
			JSONArray hdCameras = response.getJSONObject("data").optJSONArray("hdCameraArray");
			if (hdCameras == null) {
				return;
			}
			for (int index = 0; index < hdCameras.length(); index++) {
				ExtDeviceInfoEntry record = new ExtDeviceInfoEntry();
				JSONObject cameraJson = hdCameras.getJSONObject(index);
				record.macAddress = cameraJson.optString("mac");
				if (hasCameraNamed(record.macAddress)) {
					deviceManager.updateHdcamName(cameraJson.optString("mac"), cameraJson.optString("ipAddress"),
							cameraJson.optString("deviceName"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the new data into the first type-5 item with the same MAC (case-insensitive) and
	 * reports whether it did, so the caller appends only when this returns false and no MAC gets
	 * two rows.
	 */
	private boolean mergeCameraItem(HdCameraData camera) {
		for (HdCameraData existing : cameraItems) {
			if (existing.getType() == 5) {
				if (existing.getMacAddress().compareToIgnoreCase(camera.getMacAddress()) == 0) {
					existing.copyFrom(camera);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Appends one item per stored station of device kind 1, then walks hdCameraArray. A scanned
	 * MAC that already has a row is either recorded as detected and skipped (its stored base is
	 * set), or has its HD camera DB entry cleared and is rebuilt below (its stored base is -1).
	 * Rebuilt and new entries get number -2, a default name when blank, and the HD camera base
	 * number; deviceStatus 0 drops them. At the end, stations missing from the scan are handled
	 * only while the home is connected.
	 */
	private void loadCameraList(JSONObject response) {
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		List<ExtDeviceInfoEntry> stations = new ArrayList<>();
		List<ExtDeviceInfoEntry> detectedStations = new ArrayList<>();
		baseStations = SecurityExtDeviceInfoUtility.getSecurityExtDeviceInfosByDeviceKind(
				activity.getContentResolver(), 1, false);
		if (baseStations != null) {
			stations.addAll(baseStations);
		}
		// Number of stored stations, used to shift the soft-key numbers of scanned cameras past
		// them.
		int offset = stations.size();
		if (!stations.isEmpty()) {
			for (ExtDeviceInfoEntry record : stations) {
				HdCameraData camera = CameraListAdapter.createCameraItem(record, false, true);
				cameraItems.add(camera);
				CameraLogger.logTrace("HD camera data " + describeStation(record));
			}
		}
		if (response != null && response.optInt("result") == 0) {
			try {
				JSONArray hdCameras = response.getJSONObject("data").optJSONArray("hdCameraArray");
				if (hdCameras != null) {
					for (int index = 0; index < hdCameras.length(); index++) {
						ExtDeviceInfoEntry scanned = new ExtDeviceInfoEntry();
						JSONObject cameraJson = hdCameras.getJSONObject(index);
						scanned.macAddress = cameraJson.optString("mac");
						if (hasCameraNamed(scanned.macAddress)) {
							ExtDeviceInfoEntry stored = findStationByMac(scanned.macAddress);
							if (stored.baseNumber == -1) {
								deviceManager.clearHdcamDb(stored.number);
							} else {
								detectedStations.add(scanned);
								continue;
							}
						}
						scanned.ipAddress = cameraJson.optString("ipAddress");
						scanned.number = -2;
						scanned.deviceName = cameraJson.optString("deviceName");
						if (scanned.deviceName == null || scanned.deviceName.isEmpty()) {
							scanned.deviceName = getString(R.string.hdcam_hd_camera);
						}
						scanned.baseNumber = deviceManager.getHdcamBaseNumber();
						// Example: with 2 stored stations, array index 1 and deviceNo 3,
						// listSoftkey is 2 + 1 + 3 + 1 = 7.
						scanned.listSoftkey = offset + index + cameraJson.optInt("deviceNo") + 1;
						scanned.deviceNo = cameraJson.optInt("deviceNo");
						HdCameraData camera = CameraListAdapter.createCameraItem(scanned, false, false);
						if (camera.getDeviceStatus() != 0 && !mergeCameraItem(camera)) {
							cameraItems.add(camera);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (activity.isHomeConnected() && baseStations != null && !baseStations.isEmpty()) {
			markDisconnectedStations(detectedStations);
		}
	}

	/**
	 * Returns a deep copy made by re-parsing the cached object's text, so changes made by callers
	 * (such as applyCameraList) leave the cached "cameraList" as it was. Returns null when nothing
	 * is cached or re-parsing fails.
	 */
	private JSONObject loadCachedCameraList() {
		try {
			JSONObject cached = (JSONObject) deviceManager.getExtra("cameraList");
			if (cached != null) {
				JSONObject copy = new JSONObject(cached.toString());
				return copy;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a one-line bracketed dump of a record for trace logs, with certificate and password
	 * masked as ****; a null record gives "".
	 */
	protected String describeStation(ExtDeviceInfoEntry record) {
		StringBuilder infoBuffer = new StringBuilder();
		if (record == null) {
			return "";
		}
		infoBuffer.append("[id = " + record.rowId + "]");
		infoBuffer.append("[number = " + record.number + "]");
		infoBuffer.append("[baseNumber = " + record.baseNumber + "]");
		infoBuffer.append("[deviceName = " + record.deviceName + "]");
		infoBuffer.append("[deviceKind = " + record.deviceKind + "]");
		infoBuffer.append("[locationId = " + record.locationId + "]");
		infoBuffer.append("[ipAddress = " + record.ipAddress + "]");
		infoBuffer.append("[macAddress = " + record.macAddress + "]");
		infoBuffer.append("[vianaId = " + record.vianaId + "]");
		infoBuffer.append("[certificate = ****]");
		infoBuffer.append("[autoLogin = " + record.autoLogin + "]");
		infoBuffer.append("[loginPassword = ****]");
		infoBuffer.append("[initialSettingState = " + record.initialSettingState + "]");
		infoBuffer.append("[mtuSetting = " + record.mtuSetting + "]");
		infoBuffer.append("[fastReconnect = " + record.fastReconnect + "]");
		infoBuffer.append("[remoteAddress = " + record.remoteAddress + "]");
		infoBuffer.append("[remotePort1 = " + record.remotePort1 + "]");
		infoBuffer.append("[remotePort2 = " + record.remotePort2 + "]");
		infoBuffer.append("[remotePort3 = " + record.remotePort3 + "]");
		infoBuffer.append("[local_port_1 = " + record.localPort1 + "]");
		infoBuffer.append("[local_port_2 = " + record.localPort2 + "]");
		infoBuffer.append("[local_port_3 = " + record.localPort3 + "]");
		infoBuffer.append("[setRegistrationId = " + record.setRegistrationId + "]");
		infoBuffer.append("[firmwareUpdateDisplay = " + record.firmwareUpdateDisplay + "]");
		infoBuffer.append("[userName = " + record.userName + "]");
		infoBuffer.append("[list_softkey = " + record.listSoftkey + "]");
		infoBuffer.append("[forwardingPlace = " + record.forwardingPlace + "]");
		infoBuffer.append("[smartphone_name = " + record.smartphoneName + "]");
		infoBuffer.append("[device_no = " + record.deviceNo + "]");
		infoBuffer.append("[bitrate_display = " + record.bitrateDisplay + "]");
		return infoBuffer.toString();
	}

	/**
	 * Clears any previous base or camera selection before opening the HNS launch screen, so that
	 * screen starts with nothing selected.
	 */
	@Override
	public void onAddClicked() {
		settings.resetSelection();
		viewManager.setView(ScreenId.HDCAMERAS_HNS_LAUNCH);
	}

	/**
	 * The superclass handles the code first. Code 30315 sends the live camera number as "cameraNo"
	 * and shows no wait dialog here. 30331 and 30332 are sent without a body, and every other code
	 * sends nothing here, but all codes other than 30315 end by showing the please-wait dialog. A
	 * JSON failure building the 30315 body only prints the stack trace, so no request is sent.
	 */
	@Override
	public void handleRequestResult(int requestCode) {
		super.handleRequestResult(requestCode);
		if (requestCode != 30315) {
			switch (requestCode) {
				case 30331: {
					viewManager.createRequest(30331, (JSONObject) null);
					break;
				}
				case 30332: {
					viewManager.createRequest(30332, (JSONObject) null);
					break;
				}
			}
			viewManager.showPleaseWait(PleaseWaitDialog.PleaseWaitType.COM008_PLEASE_WAIT);
			return;
		}
		JSONObject jsonReq = new JSONObject();
		int cameraNum = settings.getLiveCameraNo();
		try {
			jsonReq.put("cameraNo", cameraNum);
			viewManager.createRequest(30315, jsonReq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For codes 301 and 356, any result other than 200 or a null body is ignored. Otherwise the
	 * body is tagged with its request code and a deep copy is cached under "cameraList", which
	 * loadCachedCameraList later reads, before the list is applied. If tagging fails, an error
	 * dialog appears but the list is still applied. Code 1 only triggers onLoginRequested.
	 */
	public void handleCameraListResponse(int reqCode, int result, JSONObject data, UiEvent request) {
		JSONObject jsonCopy = null;
		switch (reqCode) {
		case 301:
			if (result != 200 || data == null) {
				return;
			}
			try {
				data.put("request", 301);
				jsonCopy = new JSONObject(data.toString());
				deviceManager.putExtra("cameraList", jsonCopy); // Cache
			} catch (JSONException e) {
				e.printStackTrace();
				viewManager.showCommonErrorDialog(10001, "HTTP Response error. : Request 301. ");
			}
			applyCameraList(data);
			break;
		case 356:
			if (result != 200 || data == null) {
				return;
			}
			try {
				data.put("request", 356);
				jsonCopy = new JSONObject(data.toString());
				deviceManager.putExtra("cameraList", jsonCopy); // Cache
			} catch (JSONException e) {
				e.printStackTrace();
				viewManager.showCommonErrorDialog(10001, "HTTP Response error. : Request 356. ");
			}
			applyCameraList(data);
			break;
		case 1:
			CameraLogger.logTrace("notifyHttpRequest. reqCode = HNC800SecurityJsonInterface.SECURITY_REQ_LOGIN");
			onLoginRequested();
			break;
		}
	}

	/**
	 * Stores the base as the setting index (converted from its base number) and clears the rest of
	 * the selection before opening mode control.
	 */
	@Override
	public void onBaseStationClicked(BaseInformation base) {
		settings.setSettingBaseIndex(settings.toBaseIndex(base.getBaseNumber()));
		settings.resetSelection();
		viewManager.setView(ScreenId.HDCAMERAS_MODE_CONTROL);
	}

	/**
	 * Selects the camera and its base for the common camera settings tab.
	 */
	@Override
	public void onCameraSettingClicked(CameraInfo info) {
		CameraLogger.logTrace("cameraData : " + info.toString());
		settings.resetSelection();
		settings.setSettingCameraNo(info.getCameraNo());
		settings.setSettingBaseIndex(settings.toBaseIndex(info.getBaseNumber()));
		viewManager.selectTab(UiEvent.CAMERA_COMMON_SETTING_DISP);
	}

	/**
	 * Selects the camera first, so the privacy alert (privacy mode 1) still leaves it selected.
	 * Otherwise squareLayout is set to true before sending 30331, so the help dialog shown when
	 * that wait completes uses the square layout. The preset index is stored only after the
	 * request is created.
	 */
	@Override
	public void onPresetAdd(CameraInfo camera, int index) {
		settings.resetSelection();
		settings.setSelectedBaseIndex(settings.toBaseIndex(camera.getBaseNumber()));
		settings.setSelectedCameraNo(camera.getCameraNo());
		int privacyMode = settings.getPrivacyMode(camera.getBaseNumber(), camera.getCameraNo());
		if (privacyMode == 1) {
			HdcamerasDialogFactory customFactory = new HdcamerasDialogFactory(
					HdcamerasDialogFactory.DialogType.DIA264_ALERT_PRIVACY_MODE);
			DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), customFactory);
			dialogPresenter.show();
			return;
		}
		squareLayout = true;
		handleRequestResult(30331);
		// update preset
		settings.setSelectedPreset(index);
	}

	/**
	 * While a dialog is up, it only clears the awaiting-result flag so that dialog is not
	 * disturbed. Otherwise it resets the HD camera connection, disconnects unless a connection is
	 * in progress, drops interim registrations, and stops if the activity is finishing. Only then
	 * does it load the list or start login, according to loadState.
	 */
	public void restoreScreen(HdcamerasHomeActivity activity) {
		if (viewManager.isDialogShown()) {
			viewManager.setAwaitingResult(false);
			return;
		}
		initHdcamConnect();
		if (!webSocketClient.isHdcamConnecting()) {
			deviceManager.disconnectHdcam();
		}
		deviceManager.deleteIntermRegisteredHdcams();
		if (activity.isFinishing()) {
			return;
		}

		if (loadState == 0) {
			requestCameraList();
		} else {
			onLoginRequested();
		}
	}

	/**
	 * Failure path for waits. After resetting the top screen, pending state and progress dialog,
	 * it maps the result: 30103 goes to the remote-login failure handler; 30902 with 300 shows a
	 * toast; 30331 with 300 shows the preset-in-use dialog, while 300 for other codes shows
	 * nothing more; 1221 for any code shows the in-use dialog. Any other result sends 30332 first
	 * if the drawer is unlocked, then shows a generic error with both codes.
	 */
	@Override
	public void removeDialogForRequest(HdcamerasHomeActivity activity, int requestCode, int result,
									   WebSocketMessage msg) {
		super.removeDialogForRequest(activity, requestCode, result, msg);
		CameraLogger.logWarn("requestCode=" + requestCode + " result=" + result);
		activity.resetTopScreen();
		activity.clearPending();
		activity.dismissProgressDialog();
		if (requestCode == 30103) {
			activity.onRemoteLoginFailed(result);
		} else if (requestCode == 30902 && result == 300) {
			showToast016();
		} else if (result == 300) {
			if (requestCode == 30331) {
				activity.showDialog(new HdcamerasDialogFactory(
						HdcamerasDialogFactory.DialogType.DIA268_OTHER_IN_USE_PRESET));
			}
		} else if (result == 1221) {
			activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA017_OTHER_IN_USE));
		} else {
			if (activity.getLockState() == HdcamerasHomeActivity.DrawerLockState.UNLOCK) {
				CameraLogger.logTrace("getStatePresetSetting : " + activity.getLockState());
				viewManager.createRequest(30332, (JSONObject) null);
			}
			activity.showErrorDialog(1,
					"Other Response Failed Code\n requestCode:" + requestCode + "\n result:" + result);
		}
	}

	/**
	 * Success path for waits, and the other half of the flags set by the tap handlers. 30315 marks
	 * the unlock completed only when requestUnlock asked for it, then returns to TOP. 30103 goes
	 * to TOP only when logged in and the screen receiver is idle, otherwise it just logs. 30202
	 * and 30205 redraw. 30332 locks the drawer again. 30331 shows the position-setting help chosen
	 * by squareLayout.
	 */
	@Override
	public void dismissWaitDialog(HdcamerasHomeActivity activity, int request, WebSocketMessage msg) {
		super.dismissWaitDialog(activity, request, msg);
		switch (request) {
		case 30315:
			if (unlockPending) {
				settings.setUnlockCompleted(true);
				unlockPending = false;
			}
			navigateToTop(activity);
			break;
		case 30103:
			activity.resetTopScreen();
			if (!settings.isLoggedIn(false)) {
				CameraLogger.logTrace("wait background [to login]");
			} else if (!viewManager.isScreenReceiverIdle()) {
				CameraLogger.logTrace("wait background [to login]");
			} else {
				applyHomeState(activity, HdcamerasHomeActivity.ContainerType.TOP);
			}
			break;
		case 30202:
			refreshView(activity);
			break;
		case 30332:
			activity.setLockState(HdcamerasHomeActivity.DrawerLockState.LOCK);
			break;
		case 30331:
			HdcamerasDialogBuilder factory;
			if (squareLayout) {
				factory = new HdcamerasDialogBuilder(
						HdcamerasDialogBuilder.DialogType.TOP028_POSITION_SETTING_HELP_SQUARE);
			} else {
				factory = new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP028_POSITION_SETTING_HELP_BAR);
			}
			activity.showDialog(factory);
			break;
		case 30205:
			if (cameraAdapter != null) {
				cameraAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Selects the tapped camera and its base before sending 30315, because that request reads its
	 * camera number from settings.
	 */
	@Override
	public void onThumbnailClicked(HdcamerasHomeActivity activity, CameraInfo cameraData) {
		settings.resetSelection();
		settings.setSelectedBaseIndex(settings.toBaseIndex(cameraData.getBaseNumber()));
		settings.setSelectedCameraNo(cameraData.getCameraNo());
		handleRequestResult(30315);
	}

	/**
	 * Same privacy guard as onPresetAdd, but with the preset alert. On success it sends 30315 and
	 * only then records the area's position number.
	 */
	@Override
	public void onPresetSelected(HdcamerasHomeActivity activity, DetectionArea area, CameraInfo camera) {
		settings.resetSelection();
		settings.setSelectedBaseIndex(settings.toBaseIndex(camera.getBaseNumber()));
		settings.setSelectedCameraNo(camera.getCameraNo());
		int privacyMode = settings.getPrivacyMode(camera.getBaseNumber(), camera.getCameraNo());
		if (privacyMode == 1) {
			HdcamerasDialogFactory customFactory = new HdcamerasDialogFactory(
					HdcamerasDialogFactory.DialogType.DIA266_ALERT_PRESET_PRIVACY_MODE);
			DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), customFactory);
			dialogPresenter.show();
			return;
		}
		handleRequestResult(30315);
		// update preset
		settings.setSelectedPosition(area.getPositionNo());
	}

	/**
	 * Clears unlockPending so that a later 30315 completion is not counted as a finished unlock.
	 */
	public void onBaseVianaIdChanged(HdcamerasHomeActivity activity, String baseVianaId) {
		// update view
		unlockPending = false;
		CameraLogger.logTrace("baseVianaId : " + baseVianaId);
		refreshView(activity);
	}

	/**
	 * Does nothing before onCreateView has built the adapter. It reloads rows only when settings
	 * has camera data or an HD camera is registered, so an empty list does not wipe the rows
	 * shown. Losing all connection also closes the lullaby dialog.
	 */
	@Override
	protected void onConnectionStateChanged(ConnectionState state) {
		if (cameraAdapter != null) {
			List items = new ArrayList<>(settings.getCameraDataList());
			boolean hasHdCam = HdCameraManager.getInstance().hasHdcamRegistered();

			if ((items != null && items.size() > 0) || hasHdCam) {
				cameraAdapter.setItems(items);
				cameraAdapter.notifyDataSetChanged();
			}
			if (state == ConnectionState.NO_CONNECTION && isLullabyDialogShowing()) {
				requestClearLullabyList();
			}
		}
	}

	/**
	 * Hands the HD camera item to deviceManager as the selection before switching tabs, so the
	 * next screen reads it from there.
	 */
	@Override
	public void onCameraClicked(HdCameraData item) {
		CameraLogger.logTrace("HDItem getBaseVianaId =" + item.getBaseVianaId());
		deviceManager.selectCamera(item);
		viewManager.selectTab(UiEvent.HNC800_START_CAMERA_SELECT_TOP);
	}

	/**
	 * In privacy mode only position 1 is allowed: it goes ahead as usual and enables the filter
	 * type for that preset index, while any other position shows the preset privacy alert. Without
	 * privacy mode every position sends 30315 and stores the position, and position 1 also enables
	 * its filter type.
	 */
	@Override
	public void onChannelThumbnailClicked(DetectionArea area, CameraInfo camera) {
		settings.resetSelection();
		settings.setSelectedBaseIndex(settings.toBaseIndex(camera.getBaseNumber()));
		settings.setSelectedCameraNo(camera.getCameraNo());
		int privacyMode = settings.getPrivacyMode(camera.getBaseNumber(), camera.getCameraNo());
		if (privacyMode == 1) {
			if (area.getPositionNo() == 1) {
				handleRequestResult(30315);
				// update preset
				settings.setSelectedPosition(area.getPositionNo());
				CameraSettings.FilterType filterType = CameraSettings.FilterType.fromPresetIndex(area.getPositionNo());
				filterType.setEnabled(true);
			} else {
				HdcamerasDialogFactory factory = new HdcamerasDialogFactory(
						HdcamerasDialogFactory.DialogType.DIA266_ALERT_PRESET_PRIVACY_MODE);
				DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), factory);
				dialogPresenter.show();
			}
			return;
		}
		handleRequestResult(30315);
		// update preset
		settings.setSelectedPosition(area.getPositionNo());
		CameraLogger.logTrace("presetData.getPositionNo() = " + area.getPositionNo());
		if (area.getPositionNo() == 1) {
			CameraSettings.FilterType filterType = CameraSettings.FilterType.fromPresetIndex(area.getPositionNo());
			filterType.setEnabled(true);
		}
	}

	/**
	 * Remembers the camera and makes it the selected one before showing the dialog, so the dialog
	 * works on this camera.
	 */
	@Override
	public void onLullabyToggled(CameraInfo cameraData) {
		selectedCamera = cameraData;
		settings.setSelectedBaseIndex(settings.toBaseIndex(cameraData.getBaseNumber()));
		settings.setSelectedCameraNo(cameraData.getCameraNo());
		showLullabyDialog(cameraData);
	}

	/**
	 * Clears unlockPending as onBaseVianaIdChanged does. Only if the activity still reports a base
	 * connection does it disconnect, store baseVianaId in CameraSettings.currentPassword, and show
	 * error 43; the view is refreshed either way.
	 */
	public void onBaseStationDisconnected(HdcamerasHomeActivity activity, String baseVianaId) {
		// update view
		unlockPending = false;
		CameraLogger.logTrace("baseVianaId : " + baseVianaId);
		if (activity.isBaseConnected()) {
			activity.disconnectBase();
			CameraSettings.currentPassword = baseVianaId;
			activity.showErrorDialog(43, "base station dissconnection.");
		}
		refreshView(activity);
	}

	/**
	 * Same selection step as onCameraClicked, but opens the connection settings tab.
	 */
	@Override
	public void onSettingClicked(HdCameraData item) {
		CameraLogger.logTrace("HDItem getBaseVianaId =" + item.getBaseVianaId());
		deviceManager.selectCamera(item);
		viewManager.selectTab(UiEvent.HNC800_START_CONNECTION_SETTING);
	}

	/**
	 * Unlike the preset handlers, this path does no privacy-mode check before opening the motion
	 * count screen.
	 */
	@Override
	public void onChannelCountClicked(DetectionArea area, CameraInfo camera) {
		settings.resetSelection();
		settings.setSelectedBaseIndex(settings.toBaseIndex(camera.getBaseNumber()));
		settings.setSelectedCameraNo(camera.getCameraNo());
		viewManager.setView(ScreenId.HDCAMERAS_MOTION_COUNT);
	}

	/**
	 * Resets the retry count, closes the websocket, and removes interim HD camera registrations.
	 * onCreate calls it when the relay is not connected, and restoreScreen calls it each time.
	 */
	public void initHdcamConnect() {
		CameraLogger.logInfo("initHdcamConnect");
		deviceManager.resetRetryNumber();
		webSocketClient.executeDisconnect();
		deviceManager.deleteIntermRegisteredHdcams();
	}

	/**
	 * Same flow as onPresetAdd, except that squareLayout is false (bar help layout) and preset 0
	 * is stored.
	 */
	@Override
	public void onPetHelpClicked(CameraInfo camera) {
		settings.resetSelection();
		settings.setSelectedBaseIndex(settings.toBaseIndex(camera.getBaseNumber()));
		settings.setSelectedCameraNo(camera.getCameraNo());
		int privacyMode = settings.getPrivacyMode(camera.getBaseNumber(), camera.getCameraNo());
		if (privacyMode == 1) {
			HdcamerasDialogFactory customFactory = new HdcamerasDialogFactory(
					HdcamerasDialogFactory.DialogType.DIA264_ALERT_PRIVACY_MODE);
			DialogPresenter dialogPresenter = new DialogPresenter(getActivity(), customFactory);
			dialogPresenter.show();
			return;
		}
		squareLayout = false;
		handleRequestResult(30331);
		// update preset
		settings.setSelectedPreset(0);
	}

	/**
	 * Only logs and refreshes; unlike the changed and disconnected handlers, it leaves
	 * unlockPending as it is.
	 */
	public void onBaseStationSelected(HdcamerasHomeActivity activity, String baseVianaId) {
		// update view
		CameraLogger.logTrace("baseVianaId : " + baseVianaId);
		refreshView(activity);
	}

	public int getModeIconY() {
		return modeIconY;
	}

	/**
	 * Closes the progress dialog before refreshing, so the refreshed list is not hidden behind it.
	 */
	public void onBaseVianaIdCleared(HdcamerasHomeActivity activity, String baseVianaId) {
		CameraLogger.logTrace("baseVianaId : " + baseVianaId);
		activity.dismissProgressDialog();
		refreshView(activity);
	}

	/**
	 * The dialog instance is fetched once and kept. An instance that is already added is not shown
	 * again, so repeated taps never add the same fragment twice.
	 */
	public void showLullabyDialog(CameraInfo cameraData) {
		if (lullabyDialog == null) {
			lullabyDialog = LullabySettingDialog.getInstance();
		}
		if (lullabyDialog.isAdded()) {
			CameraLogger.logTrace("Fragment already added: " + "mLubabySettingDiaCustomFactory");
			return;
		}
		lullabyDialog.showDialog(lullabyDialog, getActivity().getFragmentManager());
	}

	public void clearState() {
	}

	/**
	 * Uses the current activity, so it must be called while the fragment is attached.
	 */
	public void updateView() {
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		CameraLogger.logTrace("update view");
		refreshView(activity);
	}

	/**
	 * When the home is connected, the cache is ignored: setup is reset and a fetch tab is selected
	 * (the full list with port forwarding, DECT camera info otherwise). When not connected and
	 * nothing is cached, the stored stations alone are shown. When not connected with a cache,
	 * appPreferences is seeded with it if its "data" is missing or JSON null, then the cached copy
	 * is applied.
	 */
	public void requestCameraList() {
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		JSONObject jsonObject = loadCachedCameraList();
		if (jsonObject == null || activity.isHomeConnected()) {
			if (activity.isHomeConnected()) {
				viewManager.resetSetupIfNeeded();
				if (deviceManager.isHdcamPortForwardingSetting()) {
					viewManager.selectTab(UiEvent.GET_ALL_CAMERA_LIST);
				} else {
					viewManager.selectTab(UiEvent.GET_DECT_CAMERA_INFO);
				}
				return;
			} else {
				applyCameraList(null);
			}
		} else {
			if (appPreferences.cameraListCache.isNull("data")) {
				appPreferences.cameraListCache = jsonObject;
			}
			applyCameraList(jsonObject);
		}
	}

	/**
	 * Hook run at the start of each applyCameraList; its body is empty here.
	 */
	protected void onHttpSetup() {
	}

	/**
	 * Hook reached from restoreScreen when loadState is not 0 and from response code 1; its body
	 * is empty here.
	 */
	public void onLoginRequested() {
	}

	/**
	 * Dismisses only a dialog that is on screen; onStop and the loss of all connection call it.
	 */
	public void requestClearLullabyList() {

		CameraLogger.logTrace("GranTop requestClearLullabyList");

		if (isLullabyDialogShowing()) {
			lullabyDialog.dismiss();
		}
	}

	/**
	 * Returns false when the dialog was never fetched or has no Dialog yet, so callers can call it
	 * at any time.
	 */
	public boolean isLullabyDialogShowing() {
		if (lullabyDialog != null && lullabyDialog.getDialog() != null) {
			return lullabyDialog.getDialog().isShowing();
		}
		return false;
	}

	public void showToast016() {
		Toast.makeText(getActivity(), R.string.hdcameras_content_toast016, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Unlocks the drawer and sends 30315, then sets unlockPending so the 30315 completion marks
	 * the unlock as done; a 30332 completion locks the drawer again.
	 */
	public void requestUnlock() {
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		activity.setLockState(HdcamerasHomeActivity.DrawerLockState.UNLOCK);
		handleRequestResult(30315);
		unlockPending = true;
	}

	/** 機器(モード)選択のドロップダウンを表示中か */
	public boolean isModeSelecting() {
		return deviceSelector != null && deviceSelector.isDropdownShowing();
	}

	/**
	 * Safe to call before onCreateView, when no toolbar exists yet.
	 */
	public void dismissDeviceSelectionDialog() {

		CameraLogger.logTrace("Fragment >> dismissDeviceSelectionDialog");
		if (deviceSelector != null) {
			deviceSelector.dismissDropdown();
		}
	}

	/**
	 * Only when an HD camera is registered: it reconnects if the relay is down, then replaces the
	 * cached "cameraList" with the extra info after removing its "request" tag (org.json's put
	 * with a null value removes the key). A null extra info is cached as is, so
	 * loadCachedCameraList then returns null. Session, preferences and backup scenarios are reset
	 * afterwards.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (HdCameraManager.getInstance().hasHdcamRegistered()) {
			if (!webSocketClient.isRelayConnected()) {
				initHdcamConnect();
			}

			JSONObject json = deviceManager.getExtraInfo();
			if (json != null) {
				try {
					json.put("request", null);
				} catch (JSONException e) {
					e.printStackTrace();
					viewManager.showCommonErrorDialog(10001, "cash set error.");
				}
			}
			deviceManager.putExtra("cameraList", json);
			viewManager.setAwaitingResult(false);
			appSession.reset();
			appPreferences.reset();

			ScenarioManager.getInstance().clearBackupScenarios();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CameraLogger.logTrace("GranTop onCreateView start.");
		HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();
		rootView = inflater.inflate(R.layout.hdcameras_gran_top_fragment, container, false);

		cameraList = (RecyclerView) rootView.findViewById(R.id.base_station_list);
		// The adapter starts from a copy of the base station list; refreshView swaps in the camera
		// data list later.
		ArrayList items = new ArrayList<>(settings.getBaseStationList());
		cameraAdapter = new CameraListAdapter(activity, items, this, this, this, new ArrayList<>());
		cameraList.setAdapter(cameraAdapter);
		cameraList.setLayoutManager(new LinearLayoutManager(activity));
		deviceSelector = new HomeToolbarFragment();
		activity.setToolbar((HdcamerasToolbarFragment) deviceSelector);
		hnsAppIcon = (ImageView) rootView.findViewById(R.id.hns_app_icon);
		dropboxAppIcon = (ImageView) rootView.findViewById(R.id.dropbox_app_icon);
		// Keeps the toolbar title on the row whose name is still visible. If the first child's
		// name label ends below the list's top edge, the previous position is used instead.
		// Example: first visible position 3, label bottom y=420, list top y=400, so the title
		// comes from position 2. At position 0 the title stays at 0.
		cameraList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

				int[] locationBaseList = new int[2];
				cameraList.getLocationOnScreen(locationBaseList);
				View baseNameTitle = layoutManager.getChildAt(0).findViewById(R.id.base_station_name);
				int[] locationBaseTitle = new int[2];
				if (baseNameTitle != null) {
					baseNameTitle.getLocationOnScreen(locationBaseTitle);
					if (((locationBaseTitle[1] + baseNameTitle.getHeight()) > locationBaseList[1])
							|| firstVisiblePosition <= 0) {
						firstVisiblePosition =
								firstVisiblePosition != 0 ? layoutManager.findFirstVisibleItemPosition() - 1 : 0;
					}
				}
				deviceSelector.setBaseStationTitle(cameraAdapter.getItemName(firstVisiblePosition));
			}
		});

		gradientView = rootView.findViewById(R.id.view_gradient);
		// Hides the bottom gradient once the list cannot scroll further down, and shows it again
		// when it can.
		cameraList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (!recyclerView.canScrollVertically(1)) {
					gradientView.setVisibility(View.GONE);
				} else {
					gradientView.setVisibility(View.VISIBLE);
				}
			}
		});

		cameraSettings.setKeepScreenOn(activity, false);
		CameraLogger.logTrace("GranTop onCreateView end.");
		return rootView;
	}

	/**
	 * Each resume clears unlock completion, temporary state and the selected position (-1) first,
	 * so no earlier selection carries over into request handlers.
	 */
	@Override
	public void onResume() {
		super.onResume();
		CameraLogger.logTrace("HdcamerasGranTopFragment onResume()");

		settings.setUnlockCompleted(false);
		final HdcamerasHomeActivity activity = (HdcamerasHomeActivity) getActivity();

		settings.clearTemporaryState();
		settings.setSelectedPosition(-1);
		// add tutorial sequence
		cameraList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				cameraList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (cameraList.getChildAt(0) != null) {

					ImageView btnModeIcon = (ImageView) cameraList.getChildAt(0).findViewById(R.id.mode_icon_button);
					int[] locationModIcon = new int[2];
					if (btnModeIcon != null) {
						btnModeIcon.getLocationOnScreen(locationModIcon);
						modeIconY = locationModIcon[1];
					} else {
						CameraLogger.logWarn("modeicon is null");
						return;
					}
					CameraLogger.logTrace("GranTop onGlobalLayout yModIcon = " + modeIconY);
					CameraLogger.logTrace("GranTop onGlobalLayout mViewManager.getView() = "
							+ viewManager.getScreenState());
					if (activity instanceof SequenceRunner.RunnerProvider
							&& viewManager.getScreenState() == ScreenId.START_HOME
							&& activity.getCurrentContainer() == HdcamerasHomeActivity.ContainerType.GRAN_TOP
							&& modeIconY > 0) {
						SequenceRunner runner = activity.getSequenceRunner();
						if (runner.getCurrentSequence() == null
								|| !(runner.getCurrentSequence() instanceof GoogleMapSequence)) {
							CameraLogger.logTrace("GranTop startSequence start.");
							runner.run(new TutorialSequence(activity));
						} else {
							CameraLogger.logTrace("in HdcamerasStartUpGoogleMapSequence.");
							return;
						}
					}
				}
			}
		});

		// This return comes after the layout listener is registered; in another container the
		// listener still runs but its own container check keeps the tutorial from starting.
		if (activity.getCurrentContainer() != HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
			CameraLogger.logTrace("Container mode mismatch.");
			return;
		}
		refreshView(activity);
		// Reconnects with a request only when returning from this same container.
		if (activity.getPreviousContainer() == HdcamerasHomeActivity.ContainerType.GRAN_TOP) {
			networkManager.connect(NetworkController.ConnectMode.CONNECT_AND_REQUEST);
		}
		HdcamConnectionManager manager = HdcamConnectionManager.getInstance();
		if (1 == manager.getVianaState() && 2 == manager.getVianaTarget()) {
			activity.showDialog(new ConnectingDialog());
		}
		// The cannot-set-at-home dialog appears only with no base stations, an HD camera
		// registered, and pending home settings, which are then cleared so it shows once.
		if (settings.getBaseStationList().size() == 0 && HdCameraManager.getInstance().hasHdcamRegistered()) {
			if (!settings.getPendingHomeSettings().isEmpty()) {
				activity.showDialog(new HdcamerasDialogFactory(
						HdcamerasDialogFactory.DialogType.DIA162_CANNOT_SET_AT_HOME));
				settings.clearPendingHomeSettings();
			}
		}
		// Runs after the dialogs above, so restoreScreen's dialog check sees any dialog they
		// opened and skips reloading.
		restoreScreen(activity);
		// The flag is cleared after showing, so the promotion dialog appears once.
		if (settings.isEvaluationPromotionPending()) {
			activity.showDialog(new HdcamerasDialogBuilder(HdcamerasDialogBuilder.DialogType.TOP060_EVALUATION_PROMOTION));
			settings.setEvaluationPromotionPending(false);
		}
		PowerManager pm = (PowerManager) modelInterface.getAppContext().getSystemService(Context.POWER_SERVICE);
		KeyguardManager kgm =
				(KeyguardManager) modelInterface.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
		// The interrupted-download dialog is shown only with the screen on and the keyguard not
		// restricting input.
		if (settings.isDownloadInterrupted() && pm != null && pm.isScreenOn() && kgm != null
				&& !kgm.inKeyguardRestrictedInputMode()) {
			activity.showDialog(new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA261_DOWNLOAD_INTERRUPT));
		}
	}

	/**
	 * Closes the lullaby dialog before the fragment stops, so it does not stay on screen over
	 * another view.
	 */
	@Override
	public void onStop() {
		requestClearLullabyList();
		super.onStop();
	}

}
