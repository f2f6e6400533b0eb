/*
 * Lists the registered cameras of device kind 1, sorted, and lets the user pick one to deregister.
 * A tap checks the camera's database record, refuses cameras whose base number is not -1, stores
 * the number under "getNumber" and shows confirmation dialog 1042 or 1043 depending on whether the
 * camera is inside the home. A positive answer starts a connection, and notifyConnectionResult
 * sends request 10007 once login succeeds. handleHnc800Command removes the camera on a zero result
 * and shows dialog 1041, whose answer leads through moveToTopScreen. handleDialogChoice routes
 * every dialog button by the id of the dialog held in dialogFragment.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import com.zennolor.jp.apcpbdhdcam.security.database.SecurityDatabaseContract.SecuritySettings.ExtDeviceInfoTable.ExtDeviceInfoEntry;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HttpRequest;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamRequestManager;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.HdcamConnectActivity;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.CameraListAdapter.HdcamCameraItem;
import com.zennolor.jp.apcpbdhdcam.hnc800.security.view.dialog.HdcamDialogFragment;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.database.SecuritySettingUtility;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.hnc800.security.database.SecurityExtDeviceInfoUtility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HNC800HdcamDeregistrationSelectActivity extends BaseHdCameraActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// The camera store and the connection under the names this screen uses.
	private final com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager PreferenceStore = com.zennolor.jp.apcpbdhdcam.hnc800.security.model.HdCameraManager.getInstance();
	private final com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager HdcamSettings = com.zennolor.jp.apcpbdhdcam.hnc800.security.network.HdcamConnectionManager.getInstance();

	/**
	 * Set by onItemClick and read by handleDialogChoice and removeSelectedCamera, so it stays null
	 * until a row has been tapped.
	 */
	private HdcamCameraItem cameraItem;
	private ListView listView;
	private HdcamDeregistrationAdapter adapter;
	/**
	 * The tapped camera's name in square brackets, passed to the confirmation dialog as
	 * "deviceName".
	 */
	private String deviceName;

	/**
	 * Decides by dialogFragment's id, not by the dialog passed to onClick, so dialogFragment must
	 * be non-null here; showDeregistrationDialog sets it for 1042 and 1043.
	 */
	private void handleDialogChoice(int which) {
		switch (dialogFragment.getDialogId()) {
			// Temporary data is cleared and initialization reset before either button is handled;
			// the positive button still removes the camera from the store and moves on to dialog
			// 1041.
			case 1040:
				PreferenceStore.clearHdcamTemporaryData();
				uiController.resetInitialization();
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
				} else /* BUTTON_POSITIVE */ if (which == DialogInterface.BUTTON_POSITIVE) {
					removeSelectedCamera();
					showError(1041);
				}
				break;
			case 1041:
				// Once the last registered camera is gone the stored temperature unit is emptied;
				// a failed write is only printed and moveToTopScreen still runs.
				if (!PreferenceStore.isRegisteredHdcamExists()) {
					try {
						SecuritySettingUtility.setString(ModelInterface.getInstance().getAppContext()
								.getContentResolver(), "hdcam_temperature_unit", "");
					} catch (SQLiteException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
				moveToTopScreen();
				break;
			case 1042:
			case 1043:
				// Any button but positive leaves the screen unchanged; positive connects to the
				// selected camera, and the outcome arrives in notifyConnectionResult.
				if (which != DialogInterface.BUTTON_POSITIVE) {
					return;
				}
				// complete
				startHdcamConnection(cameraItem.getNumber());
				break;
			default:
				break;
		}
	}

	/**
	 * True only when getBaseInfoCount(true) returns at least 1; zero or a negative count gives
	 * false.
	 */
	private boolean hasRegisteredCamera() {
		// Check Number of HD Camera
		final int camera_num = cameraRegistry.getBaseInfoCount(true);
		if (camera_num > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Send the disconnect request.
	 */
	private void sendDisconnectRequest() {
		try {
			// The reply comes back through handleHnc800Command; if sending throws, dialog 1040 is
			// shown instead.
			HdcamRequestManager.getInstance().sendJsonCommand(10007, null /* No Parameter */);
			showError(1);
		} catch (HdcamRequestManager.HdcamRequestException e) {
			showError(1040);
		}
	}

	/**
	 * Remove the selected camera.
	 */
	private void removeSelectedCamera() {
		// Update DB
		PreferenceStore.removeHdcam(cameraItem.getNumber());

		// Runs after removeHdcam, which still needs cameraItem's number.
		PreferenceStore.clearHdcamTemporaryData();
	}

	/**
	 * Get the registered HD cameras.
	 */
	private List<ExtDeviceInfoEntry> getRegisteredCameras() {
		final List<ExtDeviceInfoEntry> list = SecurityExtDeviceInfoUtility
				.getSecurityExtDeviceInfosByDeviceKind(this.getContentResolver(), 1, false);
		return list;
	}

	/**
	 * Move to the top screen, or to the initial selection if no HD camera is left.
	 */
	private void moveToTopScreen() {
		final boolean bSuccess;
		bSuccess = PreferenceStore.isRegisteredHdcamExists();
		// Either check finding a camera sends the user to the home security top; INITIAL_SELECT is
		// chosen only when both report none.
		if (hasRegisteredCamera() || bSuccess) {
			uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
		} else {
			uiController.selectTab(UiEvent.INITIAL_SELECT);
		}
	}

	/**
	 * Show a dialog with the selected device name.
	 */
	private void showDeregistrationDialog(int dialogId) {
		// deviceName must already be set, which onItemClick does before calling this; the tag
		// becomes for example "dialog1042".
		refreshAll();
		final Bundle args = new Bundle();

		args.putString("deviceName", deviceName);

		dialogFragment = HdcamDialogFragment.newInstance();
		dialogFragment.setArguments(args);
		dialogFragment.setDialogId(dialogId);
		dialogFragment.show(getFragmentManager(), "dialog" + dialogId);
	}

	@Override
	public void notifyDisconnectResult(int result, int errFactor) {

		CameraLogger.logInfo("result =" + result + " errFactor=" + errFactor);

		// For target 1 with house state 0 or 4 the flag is consumed and the viana connect screen
		// opened, and the method returns whatever the flag was, skipping the result handling
		// below; other house states defer to super.
		if (HdcamSettings.getVianaTarget() == 1) {
			switch (HdcamSettings.getUserHouseState()) {
				case 0:
				case 4:
					final Boolean value = (Boolean) PreferenceStore.getValue("HdcamIsAfterDisconnectingConnect");
					if (value != null && value) {
						PreferenceStore.putValue("HdcamIsAfterDisconnectingConnect", false);
						// connect start.
						CameraLogger.logInfo("Outside house connection start.");
						uiController.selectTab(UiEvent.HDCAM_VIANA_CONNECT);
					}
					return;
				default:
					super.notifyDisconnectResult(result, errFactor);
					return;
			}
		} else {
			// For target -1 and house state 0 it returns only when the flag was set; otherwise it
			// falls through to the result handling below.
			if (HdcamSettings.getVianaTarget() == -1) {
				CameraLogger.logTrace("Viana Target is NONE.");

				switch (HdcamSettings.getUserHouseState()) {
					case 0:
						final Boolean value = (Boolean) PreferenceStore.getValue("HdcamIsAfterDisconnectingConnect");
						if (value != null && value) {
							PreferenceStore.putValue("HdcamIsAfterDisconnectingConnect", false);
							// connect start.
							CameraLogger.logInfo("Outside house connection start.");
							uiController.selectTab(UiEvent.HDCAM_VIANA_CONNECT);
							return;
						}
						break;
					default:
						break;
				}
			}
		}
		// Only -1 ends here with dialog 1040; -2 is just logged and handled like any other result
		// below.
		if (result == -1) {
			//Common dialog for Deregistration Failure
			PreferenceStore.clearHdcamTemporaryData();
			dismissProgress();

			showError(1040);
			return;

		} else if (result == -2) {

			CameraLogger.logInfo("Disconnect failure.");
		}

		// Outside house state 2 the previous screen is restored, except when dialogFragment is
		// null or dialog 1041 is held; state 2 always goes to camera selection.
		if (HdcamSettings.getUserHouseState() != 2) {
			dismissProgress();
			if (dialogFragment != null && dialogFragment.getDialogId() != 1041) {
				uiController.returnToPreviousScreen();
			}
		} else {
			uiController.selectTab(UiEvent.HNC800_HDCAM_HD_CAMERA_SELECT);
		}
	}

	@Override
	public void handleHnc800Command(HttpRequest request) {
		// Only request 10007 is handled here; others are logged after super has seen them.
		super.handleHnc800Command(request);

		try {
			if (request.getRequestCode() != 10007) {
				CameraLogger.logErrorTrace("Invalid case.");
				return;
			}

			// Cleared before parsing, so temporary data and progress are reset whether the reply
			// succeeds or not.
			PreferenceStore.clearHdcamTemporaryData();
			dismissProgress();

			final JSONObject jsonResult = request.parseResponseJson();

			if (jsonResult == null) {
				showError(1040);
				return;
			}

			// A missing "result" key throws JSONException, which ends in refreshAll with no
			// dialog.
			final int result = jsonResult.getInt("result");

			if (result != 0) {
				//Deregistration Failure
				showError(1040);
				return;
			}
			removeSelectedCamera();
			showError(1041);

		} catch (JSONException e) {
			refreshAll();
			e.printStackTrace();
		}
	}

	/**
	 * Receive the result of a connection.
	 */
	@Override
	protected void notifyConnectionResult(HdcamConnectActivity.HdcamNotifyCode result) {

		super.notifyConnectionResult(result);

		switch (result) {
			case SUCCESS_AUTO_LOGIN:
			case SUCCESS_LOGIN:
				// A login made for this deregistration is followed straight away by request 10007.
				sendDisconnectRequest();
				break;
			case ERROR_AUTO_LOGIN_NOT_ALLOWING_RETRY:
				break;
			case ERROR_DEREGISTERED_BY_OTHER:
				// Falls through into ERROR_UPNP, so both cases show dialog 1040, this one after a
				// refresh.
				refreshAll();
			case ERROR_UPNP:
				showError(1040);
				break;

			case ERROR_DIGEST_AUTH_MAX_REGISTERED:
				refreshAll();
				showError(1045);
				break;

			case ERROR_LOGIN_FAILD:
			case ERROR_OTHER:
				refreshAll();
				uiController.showCommonErrorDialog(10032, "HD Camera connect error. " + "ErrorCode=" + result);
				break;
			case ERROR_BACK_TO_THE_TOP:
				moveToTopScreen();
				break;
			default:
				refreshAll();
				break;
		}
	}

	@Override
	public void setVisibleFlag(boolean vf) {
		// A false flag shows dialog 1039 instead of reaching super, so super only ever receives
		// true.
		if (!vf) {
			showError(1039);
		} else {
			super.setVisibleFlag(vf);
		}
	}

	@Override
	public void showError(int dialog_id) {
		// Every dialog of this screen, including those shown through handleDialogChoice, is
		// preceded by a refresh.
		this.refreshAll();

		super.showError(dialog_id);
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {
		handleDialogChoice(which);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init header and menu.
		this.setupActionBar();
		this.setTitleText(R.string.hdcam_remove_hd_camera);
		this.setSubTitleText(R.string.hdcam_hd_camera);

		this.setContentView(R.layout.hnc800_deregistration_select_activity);

		this.listView = (ListView) this.findViewById(R.id.list_view_de_registration_select);
		// Items are sorted before the adapter is attached, so positions in onItemClick refer to
		// the sorted order.
		this.adapter = new HdcamDeregistrationAdapter(this, getRegisteredCameras());
		this.adapter.sortItems();
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//特殊操作防止
		if (!isIntervalElapsed()) {
			return;
		}

		//Get selected Item
		this.cameraItem = this.adapter.getItemAt(position);
		// Set before the -1 check, so an item without a number still overwrites deviceName and
		// cameraItem; for example "Garage" becomes "[Garage]".
		this.deviceName = "[" + cameraItem.getName() + "]";

		// No camera number.
		if (cameraItem.getNumber() == -1) {
			return;
		}


		//Check register info
		ExtDeviceInfoEntry registeredHdCamInfo = SecurityExtDeviceInfoUtility
				.getSecurityExtDeviceInfoByNumber(this.getContentResolver(), cameraItem.getNumber());

		// The lookup uses the camera's registered number.
		if (null == registeredHdCamInfo) {
			CameraLogger.logTrace("onItemClick HD camera is not registered.");
			return;
		}

		// Any base number other than -1 blocks deregistration here.
		if (-1 != registeredHdCamInfo.baseNumber) {
			CameraLogger.logTrace("onItemClick Integrate Hub.");
			//Common dialog for Integrate Hub
			showError(1064);
			return;
		}

		final boolean bIsNumSelected = HdcamSettings.isInsideHome(cameraItem.getNumber());

		CameraLogger.logInfo("HD Camera number:" + cameraItem.getNumber() + " isInsideHome:" + bIsNumSelected);
		// Store selected camera number.
		PreferenceStore.putValue("getNumber", cameraItem.getNumber());

		if (bIsNumSelected) // That device is taken at home, disconnect first.

		{
			// Inside home, the camera's IP address becomes the request target before the
			// confirmation.
			HdcamRequestManager.getInstance().setServerAddress(cameraItem.getIpAddress());

			showDeregistrationDialog(1042);
		} else {
			showDeregistrationDialog(1043);
		}


	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// With no dialog held there is nothing to route, so the key is left to the dialog.
		if (dialogFragment == null) {
			return false;
		}
		CameraLogger.logTrace("[HD_CAMERA_LOG]onKey(DialogInterface) dialog = " + dialogFragment.getDialogId() + " , keyCode = " + keyCode
				+ " , event = " + event.getAction());
		// Only key-up events reach the switch, so one back press triggers the negative choice
		// once; false is always returned.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return false;
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				handleDialogChoice(DialogInterface.BUTTON_NEGATIVE);
				break;
		}
		return false;
	}


	@Override

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// bSuccess is only logged; the target depends on the screen state alone.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			boolean bSuccess;
			bSuccess = PreferenceStore.isRegisteredHdcamExists();
			CameraLogger.logTrace("VIEW_KEY = " + uiController.getScreenState() + ", isRegisteredHdcamExists = " + bSuccess);

			if (uiController.getScreenState() == ScreenId.HNC800_HDCAM_DEREGISTRATION) {
				uiController.selectTab(UiEvent.START_HOMESECURITY_TOP);
			} else {
				uiController.selectTab(UiEvent.HNC800_SETTINGS_FROM_HDCAM);
			}

			return true;
		}

		// Every key up is consumed, so none reaches super.
		return true;

	}
}
